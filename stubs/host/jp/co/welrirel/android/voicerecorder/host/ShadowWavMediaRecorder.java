/*
 * Stand-in for the microphone and encoder behind android.media.MediaRecorder under Robolectric,
 * whose own shadow writes nothing. On stop it writes plain PCM WAV silence (8 kHz, mono, 16 bit)
 * to the output file, as long as the time between start and stop on Robolectric's clock. At start
 * it schedules MEDIA_RECORDER_INFO_MAX_DURATION_REACHED / MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
 * on the main looper for when setMaxDuration / setMaxFileSize would be reached; the recording ends
 * there, as on a device. Registered in robolectric.properties (shadows=).
 */
package jp.co.welrirel.android.voicerecorder.host;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Implements(MediaRecorder.class)
public class ShadowWavMediaRecorder extends ShadowMediaRecorder {
	private static final int BYTES_PER_SECOND = 8000 * 2;
	private static final int HEADER_SIZE = 44;

	@RealObject
	private MediaRecorder recorder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime = -1;
	private long limitMs = Long.MAX_VALUE;

	@Implementation
	protected void setOutputFile(File file) {
		setOutputFile(file.getPath());
	}

	@Implementation
	@Override
	protected void start() {
		super.start();
		startTime = SystemClock.uptimeMillis();
		limitMs = Long.MAX_VALUE;
		if (getMaxDuration() > 0) {
			limitAt(getMaxDuration(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
		}
		if (getMaxFileSize() > 0) {
			limitAt((getMaxFileSize() - HEADER_SIZE) * 1000 / BYTES_PER_SECOND,
					MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
		}
	}

	private void limitAt(long ms, final int what) {
		limitMs = Math.min(limitMs, ms);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getInfoListener() != null) {
					getInfoListener().onInfo(recorder, what, 0);
				}
			}
		}, ms);
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		handler.removeCallbacksAndMessages(null);
		if (startTime < 0) {
			throw new IllegalStateException("stop called before start");
		}
		int dataSize = (int) (Math.min(SystemClock.uptimeMillis() - startTime, limitMs)
				* BYTES_PER_SECOND / 1000) & ~1;
		startTime = -1;
		try (OutputStream out = getOutputPath() != null ? new FileOutputStream(getOutputPath())
				: new FileOutputStream(getOutputFileDescriptor())) {
			writeWav(out, dataSize);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	@Override
	protected void reset() {
		handler.removeCallbacksAndMessages(null);
		super.reset();
	}

	@Implementation
	@Override
	protected void release() {
		handler.removeCallbacksAndMessages(null);
		super.release();
	}

	private static void writeWav(OutputStream stream, int dataSize) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + dataSize));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));	// PCM
		out.writeShort(Short.reverseBytes((short) 1));	// mono
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataSize));
		out.write(new byte[dataSize]);
		out.flush();
	}
}
