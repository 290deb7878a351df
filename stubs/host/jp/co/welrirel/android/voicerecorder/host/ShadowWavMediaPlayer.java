/*
 * Stand-in for the audio decoder behind android.media.MediaPlayer under Robolectric, whose own
 * shadow refuses a data source it has no MediaInfo for. Each player installs a MediaInfoProvider
 * that reads the source's duration from its WAV header (a file path, a file:// Uri, or a Uri the
 * content resolver opens: content://media items, android.resource:// sounds of the app), so a
 * 3 s recording plays for 3 s on Robolectric's clock. A source that cannot be read gets no
 * MediaInfo, so setDataSource fails as on a device. Registered in robolectric.properties
 * (shadows=).
 */
package jp.co.welrirel.android.voicerecorder.host;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(MediaPlayer.class)
public class ShadowWavMediaPlayer extends ShadowMediaPlayer {
	{
		// Set again for every player: ShadowMediaPlayer's resetter clears it after each test.
		setMediaInfoProvider(ShadowWavMediaPlayer::mediaInfo);
	}

	private static MediaInfo mediaInfo(DataSource source) {
		String name = ReflectionHelpers.getField(source, "dataSource");
		Uri uri = Uri.parse(name);
		try (InputStream in = uri.getScheme() == null ? new FileInputStream(name)
				: "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			return new MediaInfo(durationMs(in), 0);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads the length of WAV data from its RIFF header.
	 * @param stream the start of the file
	 * @return the duration in ms, 0 when the data is not WAV
	 */
	static int durationMs(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		byte[] id = new byte[4];
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII"))) {
			return 0;
		}
		in.skipBytes(8);
		long byteRate = 0;
		while (true) {
			in.readFully(id);
			int size = Integer.reverseBytes(in.readInt());
			String chunk = new String(id, "US-ASCII");
			if (chunk.equals("data")) {
				return byteRate == 0 ? 0 : (int) ((size & 0xffffffffL) * 1000 / byteRate);
			}
			if (chunk.equals("fmt ")) {
				in.skipBytes(8);
				byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
				size -= 12;
			}
			in.skipBytes(size + (size & 1));
		}
	}
}
