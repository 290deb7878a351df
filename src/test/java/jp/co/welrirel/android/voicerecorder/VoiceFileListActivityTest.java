/*
 * Robolectric tests of VoiceFileListActivity, which lists recordings from the media store and
 * returns the one tapped. setUp fixes the default zone to UTC, mounts external storage and
 * registers a fresh MediaStoreProvider before any activity opens. record writes a file and scans
 * it into that store. The activity's query runs off the main thread, so waitFor polls the result
 * while idling the main looper. The tests expect only files named VOICE_… to be listed, newest
 * first, and expect the list to reload on store changes or a scan-finished broadcast. They also
 * expect a result that arrives after destroy to be consumed without effect.
 */
package jp.co.welrirel.android.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.welrirel.android.voicerecorder.host.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VoiceFileListActivityTest {
	/**
	 * The host zone, restored in tearDown so other tests keep it.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// Pins the date text in each row: 1709647620 s formats as 2024/03/05 14:07 only in UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every test starts with an empty store, since each registration creates a new provider.
		MediaStoreProvider.register();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Writes a file of the given size and age under external storage and scans it in. */
	private static Uri record(String name, int size, long modifiedSec) throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		// setLastModified takes milliseconds; the provider stores lastModified / 1000 as
		// date_modified, which gives back the seconds passed in.
		file.setLastModified(modifiedSec * 1000);
		// scan_file adds or updates the file's row, notifies its Uri and answers the Uri under
		// EXTRA_STREAM.
		return RuntimeEnvironment.getApplication().getContentResolver()
				.call("media", "scan_file", file.getAbsolutePath(), null)
				.getParcelable(Intent.EXTRA_STREAM);
	}

	/** Lets the query threads finish and their results reach the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 tries of 10 ms, about 5 s; each idle delivers results the query threads
		// posted, and the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static VoiceFileListActivity open() {
		// setup() runs create, start and resume, so the query has begun on return.
		return Robolectric.buildActivity(VoiceFileListActivity.class).setup().get();
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsVoiceRecordingsNewestFirstWithDateAndSize() throws Exception {
		record("VOICE_new.wav", 1536, 1709647620L); // 2024/03/05 14:07 UTC
		record("VOICE_old.wav", 500, 1704013500L); // 2023/12/31 09:05 UTC
		// These two are newer but not named VOICE_; the expected count of 2 shows they are left
		// out.
		record("memo.wav", 100, 1709647700L);
		record("VOICEX1.wav", 100, 1709647700L);
		VoiceFileListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.voice_list);

		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("VOICE_new", row(list, 0, R.id.title));
		assertEquals("2024/03/05 14:07", row(list, 0, R.id.time));
		// 1536 bytes is 1.5 KB and shows as "2KB", while 500 bytes stays "500B".
		assertEquals("2KB", row(list, 0, R.id.size));
		assertEquals("VOICE_old", row(list, 1, R.id.title));
		assertEquals("2023/12/31 09:05", row(list, 1, R.id.time));
		assertEquals("500B", row(list, 1, R.id.size));
		assertEquals(View.VISIBLE, list.getVisibility());
		// no_app holds the empty text and is hidden when rows exist; the list is hidden in the
		// reverse case.
		assertEquals(View.GONE, activity.findViewById(R.id.no_app).getVisibility());
	}

	@Test
	public void noRecordingsShowsTheEmptyText() throws Exception {
		record("memo.wav", 100, 1709647700L);
		VoiceFileListActivity activity = open();
		TextView empty = (TextView) activity.findViewById(R.id.no_app);

		// memo.wav does not count, so the query comes back empty and the empty text appears.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.non_data), empty.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.voice_list).getVisibility());

		// On removable storage the text speaks of the SD card.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		// A new activity is opened after the storage is marked removable, and the wait also checks
		// that its text is non_data_sd.
		TextView sdEmpty = (TextView) open().findViewById(R.id.no_app);
		waitFor(() -> sdEmpty.getVisibility() == View.VISIBLE
				&& activity.getString(R.string.non_data_sd).equals(sdEmpty.getText().toString()));
	}

	@Test
	public void recordingScannedInWhileOpenShowsUp() throws Exception {
		record("VOICE_1.wav", 100, 1704013500L);
		VoiceFileListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.voice_list);
		waitFor(() -> list.getAdapter().getCount() == 1);

		// The store's change notice reloads the list.
		record("VOICE_2.wav", 100, 1709647620L);
		// The provider's notifyChange on the new item's Uri reaches the activity's observer on the
		// audio collection.
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Without a change notice, the scanner-finished broadcast reloads it.
		ContentResolver resolver = activity.getContentResolver();
		// With every observer gone, only the broadcast below can trigger the next reload.
		for (ContentObserver observer : shadowOf(resolver)
				.getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
			resolver.unregisterContentObserver(observer);
		}
		record("VOICE_3.wav", 100, 1709647700L);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		// The third file shows up only if the ACTION_MEDIA_SCANNER_FINISHED receiver reloads.
		waitFor(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		// VOICE_3 has the newest date, so it sorts to row 0.
		assertEquals("VOICE_3", row(list, 0, R.id.title));
	}

	/** A media store whose queries wait for the test. */
	public static class HeldMediaStore extends MediaStoreProvider {
		/**
		 * Static so the provider instance Robolectric creates can see it; it must be set before
		 * the provider is registered.
		 */
		static CountDownLatch release;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			try {
				// Blocks the query thread until the test counts down, or 5 s pass.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void aListArrivingAfterTheScreenClosedIsDropped() throws Exception {
		HeldMediaStore.release = new CountDownLatch(1);
		// Replaces the store for authority "media", so the activity's query blocks.
		Robolectric.setupContentProvider(HeldMediaStore.class, MediaStore.AUTHORITY);
		record("VOICE_1.wav", 100, 1704013500L);
		ActivityController<VoiceFileListActivity> controller =
				Robolectric.buildActivity(VoiceFileListActivity.class).setup();
		VoiceFileListActivity activity = controller.get();
		// The activity is destroyed while its query is still held.
		controller.pause().stop().destroy();

		// Unblocks the query; the poll does not idle the main looper, so the posted result stays
		// queued on fileLoader.
		HeldMediaStore.release.countDown();
		for (int i = 0; i < 500 && !activity.fileLoader.hasMessages(1); i++) {
			Thread.sleep(10);
		}
		assertTrue(activity.fileLoader.hasMessages(1));
		// Running the late message after destroy must not throw, and it leaves nothing queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.fileLoader.hasMessages(1));
	}

	@Test
	public void pickingAnItemReturnsItsUriAndBackCancels() throws Exception {
		record("VOICE_new.wav", 100, 1709647620L);
		Uri old = record("VOICE_old.wav", 100, 1704013500L);

		VoiceFileListActivity back = open();
		// Back without a pick finishes with RESULT_CANCELED.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

		VoiceFileListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.voice_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		// Newest first puts VOICE_old at row 1, so its Uri must come back in an ACTION_VIEW
		// result.
		shadowOf(list).performItemClick(1);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Intent.ACTION_VIEW, result.getAction());
		assertEquals(old, result.getData());
	}

	@Test
	public void sizesAreShownInBytesKilobytesMegabytesAndGigabytes() {
		VoiceFileListActivity activity = open();
		// The expected texts are "Unknown" below zero, plain bytes under 1024, whole kilobytes
		// (1100 to 1KB, 1536 to 2KB), and megabytes and gigabytes with one decimal.
		assertEquals("Unknown", activity.formatFileSize(-1));
		assertEquals("1023B", activity.formatFileSize(1023));
		assertEquals("1KB", activity.formatFileSize(1100));
		assertEquals("2KB", activity.formatFileSize(1536));
		assertEquals("1.0MB", activity.formatFileSize(1048576));
		assertEquals("1.6MB", activity.formatFileSize(1600000));
		assertEquals("1.5GB", activity.formatFileSize(1610612736L));
		// 1000 GB is above the range the formatter shows, so it gives "Unknown" like a negative
		// size.
		assertEquals("Unknown", activity.formatFileSize(1073741824000L));
	}
}
