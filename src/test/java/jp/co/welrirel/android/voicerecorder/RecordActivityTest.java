/*
 * Drives RecordActivity under Robolectric through its record button, key presses, broadcasts, call
 * states, lifecycle changes and activity results, with the looper clock advanced by hand. Checks
 * cover the files, media store rows, dialogs and toasts that result. The tests read the activity's
 * state id: 0 before a take or after a dropped one, 1 while recording, 2 while the media scan runs
 * with a progress dialog, and 3 once a take is saved. Each test gets mounted storage with 100 MB
 * free and a registered media store provider from mount(), and keeps the controller so it can
 * pause, resume, recreate or rotate the screen.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.welrirel.android.voicerecorder.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
	/**
	 * External storage root reported by the shadowed Environment; takes must land directly in it,
	 * and free-space stats are registered against it.
	 */
	private File dir;
	/**
	 * Kept so tests can pause, resume, recreate and change the configuration of the same activity.
	 */
	private ActivityController<RecordActivity> controller;
	/**
	 * Reassigned by start() and again after recreate(), because recreation yields a new instance.
	 */
	private RecordActivity activity;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		freeBytes(100 * 1024 * 1024);
		MediaStoreProvider.register();
	}

	/**
	 * Registers 4096-byte blocks, 100000 in total, with free and available both set to bytes /
	 * 4096 after truncation; 307200 bytes gives 75 blocks, and 307200 + 4096 * 12 = 356352 gives
	 * 87.
	 */
	private void freeBytes(long bytes) {
		ShadowStatFs.registerStats(dir, 100000, (int) (bytes / 4096), (int) (bytes / 4096));
	}

	/**
	 * setup() runs create, start and resume; a null intent is a plain launch, and an intent from
	 * another activity makes this an answered request.
	 */
	private RecordActivity start(Intent intent) {
		controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
		return activity = controller.get();
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every message due in that window, so
	 * the sound delays, the timer, the 2 s tap guard and the limits all advance only through this
	 * call.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int state() {
		return activity.getRecordStateId();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps record and lets the beginning sound (0.3 s) end. */
	private void startTake() {
		tap(R.id.button_rec_exec);
		// 400 ms covers the 0.3 s sound with a margin, and the assert fails at once if the tap was
		// ignored, for example within 2 s of the previous tap.
		idle(400);
		assertEquals(1, state());
	}

	/** Waits for the end sound and the media scan of the background thread. */
	private void finishTake() throws InterruptedException {
		// The 600 ms idle covers the end sound; then each round sleeps 10 ms of real time so the
		// background thread can progress and idles 10 ms so its posted result is handled. Polling
		// stops once the state leaves 2, or after 200 rounds (about 2 s), after which later
		// asserts report the failure.
		idle(600);
		for (int i = 0; i < 200 && state() == 2; i++) {
			Thread.sleep(10);
			idle(10);
		}
	}

	private void stopTake() throws InterruptedException {
		tap(R.id.button_rec_exec);
		finishTake();
	}

	private void key(int code) {
		// A full press, down then up, so the activity sees the same pair a real key produces.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void broadcast(String action) {
		// The file URI of the storage root goes in as data, as media mount broadcasts carry it;
		// the 10 ms idle lets the receiver run on the main looper.
		activity.sendBroadcast(new Intent(action, Uri.fromFile(dir)));
		idle(10);
	}

	private String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one was dismissed, so callers
		// can compare against an expected message or null.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	private String titleOf(Uri uri) {
		try (Cursor c = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE }, null, null, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			// Also checks that the row belongs to the activity's current file, so a returned title
			// cannot come from an earlier take.
			assertEquals(activity.getRecordFilePath(), c.getString(0));
			return c.getString(1);
		}
	}

	private int storedItems() {
		try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null)) {
			// Counts every row in the external audio table; a dropped take leaves the count
			// unchanged.
			return c.getCount();
		}
	}

	@Test
	public void recordsAMemo() throws Exception {
		start(null);
		assertEquals(0, state());
		tap(R.id.button_rec_exec);
		idle(100);
		assertEquals("recorder waits for the beginning sound", 0, state());
		// The wake lock is taken at the tap, before the beginning sound ends.
		assertNotNull(RecordActivity.cpuWakeLock);
		idle(300);
		assertEquals(1, state());
		ImageView anim = (ImageView) activity.findViewById(R.id.imageview_rec_animation);
		assertSame(activity.recAnimation, anim.getBackground());
		assertTrue(activity.recAnimation.isRunning());
		idle(3000);
		assertEquals("00:00:03", text(R.id.textview_rec_total_time));

		stopTake();
		assertEquals(3, state());
		// The stored time matches the displayed 00:00:03.
		assertArrayEquals(new int[] { 0, 0, 3 }, RecordPreferences.getRecTime(activity));
		assertNull(RecordActivity.cpuWakeLock);
		File file = new File(activity.getRecordFilePath());
		assertEquals(dir, file.getParentFile());
		assertTrue(file.getName().matches("VOICE_\\d{8}_\\d{6}\\.m4a"));
		String title = titleOf(activity.getCurrentUri());
		assertTrue(title.contains("VOICE_"));
		assertEquals(activity.getString(R.string.str_rec_saved_file, title), ShadowToast.getTextOfLatestToast());
		// By the time stopTake() returns, a progress dialog must have been shown and already
		// closed.
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof ProgressDialog && !d.isShowing();
		}
		assertTrue("progress dialog shown during the scan and closed", progress);
		assertFalse(activity.recAnimation.isRunning());

		// a second take starts from state 3
		startTake();
		idle(1500);
		stopTake();
		assertEquals(3, state());
		// Two takes give two rows, so the second did not replace the first.
		assertEquals(2, storedItems());
	}

	@Test
	public void tooShortTakeIsDeleted() throws Exception {
		start(null);
		startTake();
		idle(500);
		stopTake();
		assertEquals(0, state());
		assertFalse(new File(activity.getRecordFilePath()).exists());
		assertEquals(0, storedItems());
		assertSame(activity.recordTimeErrorDialog, ShadowDialog.getLatestDialog());
		assertTrue(activity.recordTimeErrorDialog.isShowing());
		assertTrue(activity.findViewById(R.id.button_rec_exec).isEnabled());
		activity.recordTimeErrorDialog.dismiss();

		// too short while the screen is away: dialog 13 on return
		idle(1000);
		startTake();
		// The take ends while the activity is paused; the drop and its dialog are seen only after
		// resume.
		controller.pause();
		idle(600);
		controller.resume();
		assertEquals(0, state());
		assertFalse(new File(activity.getRecordFilePath()).exists());
		assertTrue(activity.recordTimeErrorDialog.isShowing());
	}

	@Test
	public void recordsForAnotherApp() throws Exception {
		Intent recordSound = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		VoiceRecorderMainActivity main =
				Robolectric.buildActivity(VoiceRecorderMainActivity.class, recordSound).create().get();
		Intent launch = shadowOf(main).getNextStartedActivityForResult().intent;
		start(launch);
		startTake();
		idle(2000);
		stopTake();
		Uri uri = activity.getCurrentUri();
		assertNotNull(uri);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		shadowOf(main).receiveResult(launch, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(uri, shadowOf(main).getResultIntent().getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void limitsEndTheTake() throws Exception {
		start(null);
		assertEquals(activity.getString(R.string.str_rec_mode_long), text(R.id.textview_rec_time_mode));
		tap(R.id.softbutton01);
		assertEquals(activity.getString(R.string.str_rec_mode_short), text(R.id.textview_rec_time_mode));
		// Waits past the 2 s tap guard left by the mode toggle.
		idle(2100);
		startTake();
		// 70 s is more than the short mode's 60 s, so the take must end by itself at 00:01:00. The
		// file is 60 * 16000 + 44 = 960044 bytes.
		idle(70000);
		finishTake();
		assertEquals(3, state());
		assertEquals("00:01:00", text(R.id.textview_rec_total_time));
		assertEquals(60 * 16000 + 44, new File(activity.getRecordFilePath()).length());

		tap(R.id.softbutton01);
		assertEquals(activity.getString(R.string.str_rec_mode_long), text(R.id.textview_rec_time_mode));
		// Long mode allows 3600000 ms, one hour.
		assertEquals(60 * 60 * 1000, activity.recTimeLimitMs);

		// size limit: free space less the reserve, here 3 s of the stand-in's 16 kB/s
		freeBytes(307200 + 4096 * 12);
		idle(2100);
		startTake();
		idle(10000);
		finishTake();
		assertEquals(3, state());
		// 87 free blocks yield a file of at most 49152 bytes, about 3 s at 16000 bytes per second,
		// well before the 10 s idle ends; the take is still saved with a title.
		assertTrue(new File(activity.getRecordFilePath()).length() <= 4096 * 12);
		assertNotNull(titleOf(activity.getCurrentUri()));
	}

	@Test
	public void interruptionsEndTheTake() throws Exception {
		start(null);
		// incoming call
		startTake();
		idle(2000);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call ends the take and saves it (state 3, one row).
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		finishTake();
		assertEquals(3, state());
		assertEquals(1, storedItems());
		// Reset to idle so the next take's pre-record call check passes.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		// low battery
		startTake();
		idle(2000);
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle(10);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.str_uni_error_battery)));
		finishTake();
		assertEquals(3, state());
		assertEquals(2, storedItems());

		// BACK stops without a scan and stays; the time clears 3.5 s later
		startTake();
		idle(2000);
		key(KeyEvent.KEYCODE_BACK);
		idle(600);
		assertEquals(0, state());
		assertFalse(activity.isFinishing());
		assertEquals(2, storedItems());
		assertEquals("00:00:02", text(R.id.textview_rec_total_time));
		idle(3500);
		assertEquals("00:00:00", text(R.id.textview_rec_total_time));

		// storage unmounted
		startTake();
		idle(2000);
		// The state is set before the broadcast because the activity may read it when it handles
		// the unmount. The take is dropped with its file, and the list button is disabled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		broadcast(Intent.ACTION_MEDIA_UNMOUNTED);
		assertEquals(0, state());
		assertFalse(new File(activity.getRecordFilePath()).exists());
		assertTrue(activity.recordTimeErrorDialog.isShowing());
		assertFalse(activity.findViewById(R.id.softbutton02).isEnabled());
	}

	/** A media store whose scans wait for the test. */
	public static class HeldMediaStore extends MediaStoreProvider {
		/**
		 * Must be set before any call; each call then waits until countDown() or 5 s, whichever
		 * comes first.
		 */
		static CountDownLatch release;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Interruption is rethrown unchecked because call() cannot throw checked
				// exceptions.
				throw new RuntimeException(e);
			}
			return super.call(method, arg, extras);
		}
	}

	@Test
	public void unmountWhileScanningDropsTheTake() throws Exception {
		HeldMediaStore.release = new CountDownLatch(1);
		// Replaces the provider registered in mount() under the media store authority.
		Robolectric.setupContentProvider(HeldMediaStore.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageRemovable(dir, true);
		start(null);
		startTake();
		idle(2000);
		tap(R.id.button_rec_exec);
		idle(600);
		assertEquals(2, state());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// Storage goes away while the scan is held; only then is the scan released.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		broadcast(Intent.ACTION_MEDIA_UNMOUNTED);
		HeldMediaStore.release.countDown();
		// Real time for the released background thread, then an idle to run what it posted: the
		// progress dialog closes, the file is gone and the error dialog shows.
		Thread.sleep(100);
		idle(10);
		assertEquals(0, state());
		assertFalse(progress.isShowing());
		assertFalse(new File(activity.getRecordFilePath()).exists());
		assertTrue(activity.recordTimeErrorDialog.isShowing());
	}

	@Test
	public void leavingTheScreenKeepsTheTake() throws Exception {
		start(null);
		startTake();
		idle(2000);
		// Pausing mid-take ends and saves it; the saved-file toast is checked after resume.
		controller.pause();
		finishTake();
		idle(600);
		controller.resume();
		assertEquals(3, state());
		String title = titleOf(activity.getCurrentUri());
		assertEquals(activity.getString(R.string.str_rec_saved_file, title), ShadowToast.getTextOfLatestToast());

		// leaving during the beginning sound drops the new take, not the saved one
		File saved = new File(activity.getRecordFilePath());
		idle(2100);
		tap(R.id.button_rec_exec);
		// 100 ms is still inside the 0.3 s beginning sound when the activity is paused.
		idle(100);
		controller.pause();
		idle(600);
		controller.resume();
		idle(600);
		assertEquals(3, state());
		assertTrue(saved.exists());
		// State stays 3 and the earlier file remains, but the activity no longer holds a current
		// URI.
		assertNull(activity.getCurrentUri());
	}

	@Test
	public void opensTheListAndPlaysThePick() {
		start(null);
		tap(R.id.softbutton02);
		Uri item = Uri.parse("content://media/external/audio/media/3");
		shadowOf(activity).receiveResult(listRequest(), Activity.RESULT_OK, new Intent().setData(item));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(item, play.getData());
		assertEquals(item, activity.getCurrentUri());

		// a pick without an item is an error
		idle(2100);
		tap(R.id.softbutton02);
		shadowOf(activity).receiveResult(listRequest(), Activity.RESULT_OK, new Intent());
		assertTrue(activity.errorDialog.isShowing());
		// no take while the error dialog shows
		idle(2100);
		// With the error dialog showing, a tap starts no take and takes no wake lock.
		tap(R.id.button_rec_exec);
		idle(400);
		assertEquals(0, state());
		assertNull(RecordActivity.cpuWakeLock);
	}

	private Intent listRequest() {
		// Pops the next started-for-result intent and checks its target, so receiveResult() is
		// matched to the list request.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(VoiceFileListActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	@Test
	public void restoresAfterRecreationAndRotation() throws Exception {
		start(null);
		tap(R.id.softbutton01);
		idle(2100);
		startTake();
		idle(2000);
		stopTake();
		Uri uri = activity.getCurrentUri();
		// Recreation keeps state 3, short mode (id 1), the shown time and the current URI.
		controller.recreate();
		activity = controller.get();
		assertEquals(3, state());
		assertEquals(1, activity.getRecordTimeMode());
		assertEquals(activity.getString(R.string.str_rec_mode_short), text(R.id.textview_rec_time_mode));
		assertEquals("00:00:02", text(R.id.textview_rec_total_time));
		assertEquals(uri, activity.getCurrentUri());

		// rotation while recording: the new views carry on the take
		startTake();
		idle(1000);
		Configuration cfg = new Configuration(activity.getResources().getConfiguration());
		cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The state and running animation survive the change; 1000 + 1000 ms of recording reads
		// 00:00:02.
		controller.configurationChange(cfg);
		assertEquals(1, state());
		assertTrue(activity.recAnimation.isRunning());
		idle(1000);
		assertEquals("00:00:02", text(R.id.textview_rec_total_time));
		assertEquals(activity.getString(R.string.str_rec_mode_short), text(R.id.textview_rec_time_mode));
		stopTake();
		assertEquals(3, state());
		assertEquals(2, storedItems());
	}

	@Test
	public void checksBeforeRecording() throws Exception {
		start(null);
		// Removed storage shows the confirmation dialog instead of a plain alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(R.id.button_rec_exec);
		assertSame(activity.confirmDialog, ShadowDialog.getLatestDialog());
		assertTrue(activity.confirmDialog.isShowing());
		activity.confirmDialog.dismiss();

		String[] unusable = { Environment.MEDIA_SHARED, Environment.MEDIA_UNMOUNTED, Environment.MEDIA_CHECKING };
		for (String s : unusable) {
			ShadowEnvironment.setExternalStorageState(s);
			idle(2100);
			tap(R.id.button_rec_exec);
			assertEquals(s, activity.getString(R.string.str_rec_error_phoneMemory_unavailable), latestMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 75 free blocks leave no room, giving the memory-full alert.
		freeBytes(307200);
		idle(2100);
		tap(R.id.button_rec_exec);
		assertEquals(activity.getString(R.string.str_rec_error_memory_full), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		freeBytes(100 * 1024 * 1024);

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook call gives the calling alert, and no take starts.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		idle(2100);
		tap(R.id.button_rec_exec);
		assertEquals(activity.getString(R.string.str_rec_error_calling), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		idle(400);
		assertEquals(0, state());

		// a tap within 2 s of the last one is ignored
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Only about 400 ms has passed since the last tap, so this tap is ignored; after another
		// 2000 ms one is accepted.
		tap(R.id.button_rec_exec);
		idle(400);
		assertEquals(0, state());
		idle(2000);
		startTake();

		// cancelling the storage-removed dialog closes the screen
		key(KeyEvent.KEYCODE_BACK);
		idle(600);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		idle(2100);
		tap(R.id.button_rec_exec);
		// Cancelling the storage-removed dialog finishes the activity.
		activity.confirmDialog.cancel();
		idle(10);
		assertTrue(activity.isFinishing());
	}
}
