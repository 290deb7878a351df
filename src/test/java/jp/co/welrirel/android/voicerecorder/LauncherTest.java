/*
 * Robolectric tests of VoiceRecorderMainActivity as the entry point, each launching it with one
 * intent and checking where it forwards. A plain launch starts RecordActivity and finishes; a
 * record-sound launch starts the recorder for a result, stays open and hands that result back;
 * ACTION_VIEW forwards the item to PlaybackActivity; and with unusable storage nothing is started
 * and the storage message is shown.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import jp.co.welrirel.android.voicerecorder.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Runs before every test, so the storage test has to override the mounted state after this.
	 */
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider.register();
	}

	private VoiceRecorderMainActivity launch(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), VoiceRecorderMainActivity.class);
		// Only onCreate is run, so each assertion sees what the activity decided while being
		// created, before any start or resume.
		return Robolectric.buildActivity(VoiceRecorderMainActivity.class, intent).create().get();
	}

	@Test
	public void plainLaunchOpensRecorderAndFinishes() {
		VoiceRecorderMainActivity main = launch(new Intent(Intent.ACTION_MAIN));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void recordSoundLaunchWaitsForTheRecorderAndPassesItsResultOn() {
		VoiceRecorderMainActivity main = launch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));

		// The recorder must be started with startActivityForResult, and the forwarded intent must
		// carry intent_action 1.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, started.getIntExtra("intent_action", 0));
		assertTrue(!main.isFinishing());

		Uri item = Uri.parse("content://media/external/audio/media/7");
		// Feeding RESULT_OK with a data Uri back must make the main activity return that same Uri
		// as its own result and finish.
		shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().setData(item));
		assertEquals(item, shadowOf(main).getResultIntent().getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void removedStorageShowsTheUnmountedScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Removed and removable: the first launch expects the microSD wording with the SD icon
		// visible.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		VoiceRecorderMainActivity main = launch(new Intent(Intent.ACTION_MAIN));

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.str_rec_error_microSd_unavailable),
				((TextView) main.findViewById(R.id.sd_message)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sd_icon).getVisibility());

		// With usable internal storage the message speaks of the phone memory and the SD icon goes.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
		// The second launch sees non-removable storage whose directory exists, and expects the
		// phone-memory wording with the icon GONE.
		Environment.getExternalStorageDirectory().mkdirs();
		main = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(main.getString(R.string.str_rec_error_unmount_phone_memory),
				((TextView) main.findViewById(R.id.sd_message)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.sd_icon).getVisibility());
	}

	@Test
	public void viewLaunchOpensPlaybackWithTheItem() {
		Uri item = Uri.parse("content://media/external/audio/media/3");
		VoiceRecorderMainActivity main = launch(new Intent(Intent.ACTION_VIEW, item));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
		// Forwarding keeps both the ACTION_VIEW action and the item Uri unchanged.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(item, started.getData());
	}
}
