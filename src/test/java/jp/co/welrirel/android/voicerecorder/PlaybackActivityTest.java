/*
 * Robolectric tests that drive PlaybackActivity through its screen. Each test writes silent WAV
 * files to external storage, scans them into the media store provider, opens one with ACTION_VIEW
 * and acts on it with clicks, drags, long presses, keys, the options menu, lifecycle steps and
 * broadcasts. The helpers share the controller and activity fields, which each open replaces, so
 * they always act on the most recently opened screen. The main looper is idled after each action
 * so posted work runs before the player, the press state id, the views and the latest dialog or
 * toast are checked.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.welrirel.android.voicerecorder.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by open; after recreate the test reassigns activity from the controller.
	 */
	private ActivityController<PlaybackActivity> controller;
	private PlaybackActivity activity;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider.register();
	}

	/** Writes a silent WAV recording (8 kHz, mono, 16 bit) and scans it as the recorder does. */
	private Uri record(String title, double seconds) throws IOException {
		// Writes a 44-byte header and then size zero bytes; 8000 samples a second of 2 bytes each
		// is 16000 bytes a second.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File file = new File(dir, title + ".wav");
		// Clearing the low bit keeps the data a whole number of 16-bit samples; 2.5 s gives 40000
		// bytes and 2 s gives 32000.
		int size = (int) (seconds * 16000) & ~1;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("RIFF");
			// WAV fields are little-endian while DataOutputStream writes big-endian, hence
			// reverseBytes; the RIFF size counts the 36 header bytes after this field plus the
			// data.
			out.writeInt(Integer.reverseBytes(36 + size));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeInt(Integer.reverseBytes(0x10001));	// PCM, mono
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(16000));
			out.writeInt(Integer.reverseBytes(0x100002));	// block 2, 16 bit
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(size));
			out.write(new byte[size]);
		}
		// The provider's scan call returns the new item's Uri in EXTRA_STREAM, which the tests
		// open and compare against.
		Bundle scanned = context.getContentResolver().call("media", "scan_file", file.getAbsolutePath(), null);
		return scanned.getParcelable(Intent.EXTRA_STREAM);
	}

	private File fileOf(String title) {
		return new File(Environment.getExternalStorageDirectory(), title + ".wav");
	}

	/** Opens the item as VoiceRecorderMainActivity does: ACTION_VIEW with its content Uri. */
	private PlaybackActivity open(Uri item, int intentAction) {
		Intent intent = new Intent(Intent.ACTION_VIEW, item).setClass(context, PlaybackActivity.class);
		// With 0 the extra is left out, so the activity sees an intent without intent_action
		// rather than one holding 0.
		if (intentAction != 0) {
			intent.putExtra("intent_action", intentAction);
		}
		// setup runs create, start and resume; window focus is given as well, so playback begun on
		// opening is already running when open returns.
		controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		idle(0);
		return activity;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * As these tests use it: 1 while playing, 2 when paused, 0 when stopped after low battery,
	 * unmount or bad removal.
	 */
	private int state() {
		return activity.pressState.getStateId();
	}

	private boolean playing() {
		// Reads false once the player has been released and the field is null, as after low
		// battery.
		return activity.mediaPlayer != null && activity.mediaPlayer.isPlaying();
	}

	private int position() {
		return activity.mediaPlayer.getCurrentPosition();
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so a button without one fails
		// the test here.
		assertTrue(activity.findViewById(id).performClick());
		idle(0);
	}

	private int icon() {
		ImageButton button = (ImageButton) activity.findViewById(R.id.button_play_play_pause);
		// Compares the resource the play/pause image was created from, play_button or
		// pause_button, rather than drawable objects.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Creates, prepares and opens the options menu as the framework does. */
	private Menu openMenu() {
		// The PopupMenu only supplies an empty Menu; the three calls follow the framework's
		// create, prepare and open order, so visibility set while preparing is in place before
		// select checks it.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.rootFrame)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		idle(0);
		return menu;
	}

	private void select(Menu menu, int id) {
		// A hidden item fails the test before its handler is called.
		assertTrue(menu.findItem(id).isVisible());
		activity.onOptionsItemSelected(menu.findItem(id));
		idle(0);
	}

	private String latestDialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the seek bar's thumb to the given second. */
	private void drag(SeekBar bar, int second) {
		// Maps the second onto the track between the paddings: on a bar with max 40, second 4 lies
		// a tenth of the way along; a down and an up at that x move the thumb there.
		float x = bar.getPaddingLeft()
				+ (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) second / bar.getMax();
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		idle(0);
	}

	/** Long-presses the button, holds it for the given time and lets go. */
	private void hold(int id, long ms) {
		View button = activity.findViewById(id);
		// The looper then runs for ms, so repeats posted by the long press happen before the up
		// event ends them.
		assertTrue(button.performLongClick());
		idle(ms);
		touch(button, MotionEvent.ACTION_UP, 0, 0);
		idle(0);
	}

	private void key(int keyCode) {
		// Both events go through the activity's dispatch, as a hardware key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(0);
	}

	// 1
	@Test
	public void opensTheItemFollowsThePlayerToTheEndAndSwitchesOnNewIntent() throws Exception {
		// Two items of different length; the second reaches the screen later through onNewIntent.
		Uri shortItem = record("VOICE_20240101_120000", 2);
		Uri longItem = record("VOICE_20240101_130000", 5);
		open(shortItem, 0);

		assertEquals("VOICE_20240101_120000", text(R.id.textview_play_file_name));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(
				new Date(fileOf("VOICE_20240101_120000").lastModified())), text(R.id.textview_play_date));
		// 32000 data bytes plus the 44-byte header make 32044 bytes, about 31.3 × 1024, shown as
		// 32 KB; the 5 s item's 80044 bytes show as 79 KB the same way.
		assertEquals("32 KB", text(R.id.textview_play_size));
		assertEquals("00:00:02", text(R.id.textview_play_total_time));
		assertTrue(playing());
		assertEquals(1, state());

		// After 1.1 s the clock and the seek bar count whole seconds: 1 of 2.
		idle(1100);
		assertEquals("00:00:01", text(R.id.textview_play_now_time));
		assertEquals(1, activity.getSeekBar().getProgress());
		assertEquals(2, activity.getSeekBar().getMax());

		// At 2.6 s in total the 2 s item has ended: the player stops, rewinds to 0, the clock and
		// bar reset and the button shows play again.
		idle(1500);
		assertFalse(playing());
		assertEquals(0, position());
		assertEquals("00:00:00", text(R.id.textview_play_now_time));
		assertEquals(0, activity.getSeekBar().getProgress());
		assertEquals(R.drawable.play_button, icon());

		// A new item arriving by newIntent replaces the one shown and starts playing.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, longItem).setClass(context, PlaybackActivity.class));
		idle(0);
		assertEquals("VOICE_20240101_130000", text(R.id.textview_play_file_name));
		assertEquals("79 KB", text(R.id.textview_play_size));
		assertEquals("00:00:05", text(R.id.textview_play_total_time));
		assertTrue(playing());
	}

	// 2
	@Test
	public void playPauseButtonPausesAndResumesAndAFileRemovedBehindTheAppsBackIsRefused() throws Exception {
		open(record("VOICE_20240102_120000", 5), 0);
		idle(1000);

		click(R.id.button_play_play_pause);
		assertFalse(playing());
		assertEquals(2, state());
		assertEquals(R.drawable.play_button, icon());
		assertFalse(activity.animation.isRunning());
		// The position must not move while paused.
		int paused = position();
		idle(1000);
		assertEquals(paused, position());

		click(R.id.button_play_play_pause);
		// 100 ms of playback lets the position pass the paused one.
		idle(100);
		assertTrue(playing());
		assertEquals(1, state());
		assertEquals(R.drawable.pause_button, icon());
		assertTrue(activity.animation.isRunning());
		assertTrue(position() > paused);

		click(R.id.button_play_play_pause);
		// The file is deleted while paused, outside the app; the next play must fail with the
		// no-file dialog and leave nothing selected.
		assertTrue(fileOf("VOICE_20240102_120000").delete());
		click(R.id.button_play_play_pause);
		assertFalse(playing());
		assertEquals(context.getString(R.string.str_uni_error_no_file), latestDialogMessage());
		assertFalse(activity.findViewById(R.id.button_play_play_pause).isEnabled());
		assertEquals(context.getString(R.string.str_play_not_selected), text(R.id.textview_play_file_name));

		// A file damaged while the screen is away fails to prepare on return and stays refused.
		open(record("VOICE_20240102_130000", 5), 0);
		// Paused, the file is cut down to its first four bytes; resume must prepare it again and
		// show the generic error dialog.
		controller.pause();
		try (FileOutputStream out = new FileOutputStream(fileOf("VOICE_20240102_130000"))) {
			out.write("RIFF".getBytes("US-ASCII"));
		}
		controller.resume();
		idle(0);
		assertEquals(context.getString(R.string.str_uni_error_other), latestDialogMessage());
		assertFalse(activity.findViewById(R.id.button_play_play_pause).isEnabled());
	}

	// 3
	@Test
	public void seekBarDragRewindFastForwardHoldAndDpadMoveThePosition() throws Exception {
		// A 40 s item gives a seek bar max of 40, so one progress step is one second.
		open(record("VOICE_20240103_120000", 40), 0);
		SeekBar bar = activity.getSeekBar();

		// Dragging while playing seeks and keeps playing from 4 s on.
		drag(bar, 4);
		idle(0);
		assertTrue(playing());
		assertTrue(position() >= 4000);

		click(R.id.button_play_play_pause);
		// Paused, the drag lands exactly on 2000 ms and the clock follows.
		drag(bar, 2);
		assertFalse(playing());
		assertEquals(2000, position());
		assertEquals("00:00:02", text(R.id.textview_play_now_time));

		// Each click moves one second: 2000 to 3000, then two rewinds to 1000.
		click(R.id.button_play_ff);
		assertEquals(3000, position());
		click(R.id.button_play_rew);
		click(R.id.button_play_rew);
		assertEquals(1000, position());

		// Held fast-forward skips a second every 50 ms until the button is released.
		hold(R.id.button_play_ff, 120);
		// Held 120 ms from 1000, two skips run, at 50 and 100 ms, ending at 3000; the further 500
		// ms idle shows that release stopped them.
		assertEquals(3000, position());
		idle(500);
		assertEquals(3000, position());
		assertEquals(3, bar.getProgress());

		assertTrue(bar.requestFocus());
		// With the seek bar focused, D-pad right and left move one second each and leave playback
		// stopped.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(4000, position());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2000, position());
		assertFalse(playing());

		// Held rewind while playing skips back the same way, and playback goes on from there.
		drag(bar, 30);
		click(R.id.button_play_play_pause);
		// From 30 s while playing, a 120 ms hold of rewind ends at 28 s with playback still going.
		hold(R.id.button_play_rew, 120);
		assertEquals(28000, position());
		assertTrue(playing());

		// In the stopped state, here after low battery, a held rewind starts the skip too and
		// release ends it.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle(0);
		assertEquals(0, state());
		View rew = activity.findViewById(R.id.button_play_rew);
		// isContinuousFRNow is true right after the long press and false as soon as the up touch
		// is dispatched, with no idling between.
		assertTrue(rew.performLongClick());
		assertTrue(activity.isContinuousFRNow());
		touch(rew, MotionEvent.ACTION_UP, 0, 0);
		assertFalse(activity.isContinuousFRNow());
	}

	// 3: the limits the skips rest on
	@Test
	public void skipsStopAtTheStartAndTheLastWholeSecondAndLeftAtTheStartFocusesRewind() throws Exception {
		// On a 2.5 s item, fast-forward stops at 2000, the last whole second, and rewind stops at
		// 0.
		open(record("VOICE_20240103_130000", 2.5), 0);
		// Paused first, so the position changes only through the skips.
		click(R.id.button_play_play_pause);

		click(R.id.button_play_ff);
		click(R.id.button_play_ff);
		click(R.id.button_play_ff);
		assertEquals(2000, position());
		click(R.id.button_play_rew);
		click(R.id.button_play_rew);
		click(R.id.button_play_rew);
		assertEquals(0, position());

		assertTrue(activity.getSeekBar().requestFocus());
		// Left at position 0 moves focus to the rewind button instead of skipping.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(activity.findViewById(R.id.button_play_rew).isFocused());
		assertEquals(0, position());
	}

	// 4
	@Test
	public void deleteFromTheMenuRemovesItemAndFileOrToastsTheFailure() throws Exception {
		Uri item = record("VOICE_20240104_120000", 2);
		open(item, 0);

		// Choosing delete stops playback and asks for confirmation before anything is removed.
		select(openMenu(), R.id.menu_play_delete);
		assertFalse(playing());
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.str_play_check_delete), latestDialogMessage());
		// Confirming must remove both the media store row and the file, toast success and clear
		// the selection.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);

		assertEquals(context.getString(R.string.str_play_delete_file_success), ShadowToast.getTextOfLatestToast());
		try (Cursor c = context.getContentResolver().query(item, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertFalse(fileOf("VOICE_20240104_120000").exists());
		assertFalse(activity.findViewById(R.id.button_play_play_pause).isEnabled());
		assertEquals(context.getString(R.string.str_play_not_selected), text(R.id.textview_play_file_name));
		// With nothing selected, onMenuOpened returns false, so the menu does not open.
		assertFalse(activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, openMenu()));

		// The item is gone from the media store before the user confirms.
		Uri other = record("VOICE_20240104_130000", 2);
		open(other, 0);
		select(openMenu(), R.id.menu_play_delete);
		// The row is removed while the dialog is up, so the confirmed delete fails and the error
		// toast is shown.
		context.getContentResolver().delete(other, null, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(context.getString(R.string.str_play_delete_file_error), ShadowToast.getTextOfLatestToast());
	}

	// 5
	@Test
	public void detailInfoFromTheMenuShowsTitleDateNameAndSize() throws Exception {
		open(record("VOICE_20240105_120000", 5), 0);

		select(openMenu(), R.id.menu_play_detail_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DetailInfoDialog);
		assertTrue(dialog.isShowing());
		assertEquals("VOICE_20240105_120000",
				((TextView) dialog.findViewById(R.id.textview_play_detail_title)).getText().toString());
		// The dialog's date must equal the one on the playback screen; the size uses the same
		// 1024-byte rounding as above.
		assertEquals(text(R.id.textview_play_date),
				((TextView) dialog.findViewById(R.id.textview_play_detail_date)).getText().toString());
		assertEquals("VOICE_20240105_120000.wav",
				((TextView) dialog.findViewById(R.id.textview_play_detail_file_name)).getText().toString());
		assertEquals("79 KB", ((TextView) dialog.findViewById(R.id.textview_play_detail_file_size)).getText().toString());
	}

	// 6
	@Test
	public void eMailFromTheMenuGoesThroughSendMailToTheMailAppOrWarnsOverTheLimit() throws Exception {
		Uri item = record("VOICE_20240106_120000", 2);
		open(item, 0);

		select(openMenu(), R.id.menu_play_e_mail);
		// Email first goes to SendMailActivity, which gets an ACTION_SEND of type audio/mp4
		// carrying the item as EXTRA_STREAM inside EXTRA_INTENT.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendMailActivity.class.getName(), started.getComponent().getClassName());
		Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mp4", send.getType());
		assertEquals(item, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// With one mail app, SendMailActivity starts it directly.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		// One activity is registered for both mailto SENDTO and audio SEND, so it is the only
		// match.
		pm.addActivityIfNotPresent(mail);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mail, mailto);
		IntentFilter audio = new IntentFilter(Intent.ACTION_SEND);
		audio.addCategory(Intent.CATEGORY_DEFAULT);
		audio.addDataType("audio/*");
		pm.addIntentFilterForActivity(mail, audio);
		SendMailActivity chooser = Robolectric.buildActivity(SendMailActivity.class, started).create().get();
		Intent launched = shadowOf(chooser).getNextStartedActivity();
		assertEquals(mail, launched.getComponent());
		assertEquals(Intent.ACTION_SEND, launched.getAction());
		assertEquals(item, launched.getParcelableExtra(Intent.EXTRA_STREAM));

		// Over 10 MB the size warning is shown instead.
		try (RandomAccessFile file = new RandomAccessFile(fileOf("VOICE_20240106_120000"), "rw")) {
			// 11 << 20 is 11 MiB, over the limit; the file is only lengthened, and nothing is
			// started.
			file.setLength(11 << 20);
		}
		select(openMenu(), R.id.menu_play_e_mail);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(context.getString(R.string.str_play_error_size_over), latestDialogMessage());
	}

	// 7
	@Test
	public void bluetoothIrdaAndIcFollowTheirFeaturesAndSendObex() throws Exception {
		Uri item = record("VOICE_20240107_120000", 2);
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		// With Bluetooth off, the Bluetooth, OBEX and IC items are all hidden.
		pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
		open(item, 0);

		Menu menu = openMenu();
		assertFalse(menu.findItem(R.id.menu_play_send_bluetooth).isVisible());
		assertFalse(menu.findItem(R.id.menu_play_send_obex).isVisible());
		assertFalse(menu.findItem(R.id.menu_play_send_ic).isVisible());

		pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		pm.setSystemFeature("jp.co.welrirel.android.software.irobex", true);
		pm.setSystemFeature("jp.co.welrirel.android.software.felicaobex", true);
		// Changed features take effect only when the menu is prepared again, hence a fresh
		// openMenu.
		menu = openMenu();
		assertTrue(menu.findItem(R.id.menu_play_send_obex).isVisible());
		select(menu, R.id.menu_play_send_obex);
		// Each send is started for a result with its own request code, and the device type extra
		// names the transport: IrDA, BT or IC.
		ShadowActivity.IntentForResult obex = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, obex.requestCode);
		assertEquals("jp.co.welrirel.android.intent.action.SEND_OBEX", obex.intent.getAction());
		assertEquals(item, obex.intent.getData());
		assertEquals("audio/mp4", obex.intent.getType());
		assertEquals("IrDA", obex.intent.getStringExtra("STRING_DEVICE_TYPE"));
		assertEquals("SINGLE", obex.intent.getStringExtra("STRING_SEND_TYPE"));
		assertTrue(obex.intent.getBooleanExtra("BOOLEAN_ISFILE", false));

		select(menu, R.id.menu_play_send_bluetooth);
		obex = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, obex.requestCode);
		assertEquals("BT", obex.intent.getStringExtra("STRING_DEVICE_TYPE"));
		select(menu, R.id.menu_play_send_ic);
		obex = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(6, obex.requestCode);
		assertEquals("IC", obex.intent.getStringExtra("STRING_DEVICE_TYPE"));

		// With the brand property overridden, the OBEX item hides while Bluetooth stays visible.
		ShadowSystemProperties.override("ro.product.brand", "docomo");
		menu = openMenu();
		assertFalse(menu.findItem(R.id.menu_play_send_obex).isVisible());
		assertTrue(menu.findItem(R.id.menu_play_send_bluetooth).isVisible());
	}

	// 8
	@Test
	public void softButtonsOpenTheListToPlayThePickedItemAndTheRecorder() throws Exception {
		Uri first = record("VOICE_20240108_120000", 2);
		Uri picked = record("VOICE_20240108_130000", 5);
		open(first, 0);

		click(R.id.softbutton02);
		ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		// The file list is started for a result with request code 5.
		assertEquals(5, list.requestCode);
		assertEquals(VoiceFileListActivity.class.getName(), list.intent.getComponent().getClassName());
		// The screen is paused and stopped before the result arrives and restarted after, as when
		// coming back from another screen; the picked item then replaces the first and plays.
		controller.pause().stop();
		shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent().setData(picked));
		controller.restart().resume();
		idle(100);
		assertEquals("VOICE_20240108_130000", text(R.id.textview_play_file_name));
		assertEquals("00:00:05", text(R.id.textview_play_total_time));
		assertTrue(playing());

		click(R.id.softbutton01);
		Intent recorder = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), recorder.getComponent().getClassName());
	}

	// 9
	@Test
	public void leavingBatteryAndStorageEventsInterruptPlayback() throws Exception {
		open(record("VOICE_20240109_120000", 5), 0);
		idle(500);

		// Leaving the screen pauses playback, state 2, rather than stopping it.
		controller.pause();
		assertFalse(playing());
		assertEquals(2, state());
		controller.resume();
		idle(0);

		click(R.id.button_play_play_pause);
		assertTrue(playing());
		// Level 5 while discharging stops playback with the battery warning; ACTION_BATTERY_LOW
		// then releases the player and resets state and clock to 0.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 5)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle(0);
		assertFalse(playing());
		assertEquals(context.getString(R.string.str_uni_error_battery), latestDialogMessage());
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle(0);
		assertNull(activity.mediaPlayer);
		assertEquals(0, state());
		assertEquals("00:00:00", text(R.id.textview_play_now_time));

		// Removable storage: unmount warns and disables, mount enables again, bad removal warns.
		File dir = Environment.getExternalStorageDirectory();
		// Storage marked removable, so the microSD wording is expected.
		ShadowEnvironment.setExternalStorageRemovable(dir, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
		idle(0);
		assertEquals(context.getString(R.string.str_rec_error_microSd_unavailable), latestDialogMessage());
		assertFalse(activity.findViewById(R.id.button_play_play_pause).isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
		idle(0);
		assertTrue(activity.findViewById(R.id.button_play_play_pause).isEnabled());
		assertEquals("VOICE_20240109_120000", text(R.id.textview_play_file_name));
		click(R.id.button_play_play_pause);
		assertTrue(playing());

		// Unmount while playing stops; bad removal while paused drops the player.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
		idle(0);
		assertFalse(playing());
		assertEquals(0, state());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
		idle(0);
		// Play then pause, so the bad removal below arrives in the paused state.
		click(R.id.button_play_play_pause);
		click(R.id.button_play_play_pause);
		assertEquals(2, state());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_BAD_REMOVAL);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BAD_REMOVAL, Uri.fromFile(dir)));
		idle(0);
		assertNull(activity.mediaPlayer);
		assertEquals(0, state());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
		idle(0);
		click(R.id.button_play_play_pause);
		assertTrue(playing());

		// Bad removal while playing, unlike while paused, shows the SD-out dialog and disables
		// play.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_BAD_REMOVAL);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BAD_REMOVAL, Uri.fromFile(dir)));
		idle(0);
		assertEquals(context.getString(R.string.str_play_error_sd_out), latestDialogMessage());
		assertFalse(playing());
		assertFalse(activity.findViewById(R.id.button_play_play_pause).isEnabled());
	}

	// 10
	@Test
	public void restoresAfterRecreationAndRotationAndReturnsTheUriToACaller() throws Exception {
		Uri item = record("VOICE_20240110_120000", 5);
		open(item, 0);
		idle(1500);
		click(R.id.button_play_play_pause);

		// recreate saves and restores the instance; the paused screen must come back intact.
		controller.recreate();
		activity = controller.get();
		idle(0);
		assertEquals(2, state());
		assertEquals("VOICE_20240110_120000", text(R.id.textview_play_file_name));
		// About 1.5 s had played, which shows as 00:00:01 and progress 1, whole seconds only.
		assertEquals("00:00:01", text(R.id.textview_play_now_time));
		assertEquals(1, activity.getSeekBar().getProgress());
		assertEquals(R.drawable.play_button, icon());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The rotation is handled in place: the controller keeps the same activity instead of
		// recreating it.
		assertEquals(activity, controller.get());
		assertEquals("VOICE_20240110_120000", text(R.id.textview_play_file_name));
		assertEquals(1, activity.getSeekBar().getProgress());
		click(R.id.button_play_play_pause);
		assertTrue(playing());
		assertTrue(position() >= 1000);

		// With intent_action 1, back must set RESULT_OK with the item Uri and finish.
		open(item, 1);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(item, shadowOf(activity).getResultIntent().getData());
		assertTrue(activity.isFinishing());
	}
}
