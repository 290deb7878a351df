/*
 * Queries the external audio media store on a background thread for voice recordings and gives the
 * result to a handler. run reads each matching row and formats its date and size through the
 * owning VoiceFileListActivity. It then builds one RecordingItem per row, newest first. The
 * finished list is always posted as message 1 to the handler passed to the constructor, so the
 * list screen gets it on that handler's thread. If there is no cursor or the query fails, the list
 * is empty or holds only the rows read before the failure.
 */
package jp.co.welrirel.android.voicerecorder;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 音声ファイルをクエリするスレッド
 */
class VoiceFileQueryThread extends HandlerThread {
	// DB取得カラム定数
	private static final String[] PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.TITLE };

	// Acitivity
	private VoiceFileListActivity activity = null;
	// Handler
	private Handler handler = null;

	/**
	 * コンストラクタ
	 * 
	 * @param activity Activity
	 * @param handler Handler
	 * @param name String ThreadName
	 */
	public VoiceFileQueryThread(VoiceFileListActivity activity,
			Handler handler, String name) {
		super(name);
		// Both fields are set only when both arguments are non-null; if either is null, both stay
		// null.
		if (activity != null && handler != null) {
			this.activity = activity;
			this.handler = handler;
		}
	}

	/**
	 * スレッド開始
	 */
	@Override
	public void run() {
		Logger.logDebug("VoiceFileThread", "run", "startQuery()...");
		// Stays -1 when no cursor comes back, so the log below can tell "no cursor" apart from
		// "zero rows".
		int queryCount = -1;
		// ListView表示用のソース
		ArrayList<RecordingItem> recordingList = new ArrayList<RecordingItem>();
		// Query実行
		Uri baseuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		// Selects rows whose title or artist contains the literal text VOICE_, because the '$'
		// escape makes the underscore literal instead of a one-character wildcard. Rows come
		// newest first by modification time, with ties broken by descending _id. The LIMIT clause
		// appended to the sort order caps the result at 10000 rows.
		try {
			// CHECKSTYLE:OFF
			cursor = activity.getContentResolver().query(
					baseuri,
					PROJECTION,
					// SELECT
							"LOWER(" + MediaStore.Audio.Media.TITLE
									+ " like ? ESCAPE '$'" + " or "
									+ MediaStore.Audio.Media.ARTIST
									+ " like ? ESCAPE '$')",
					new String[] { "%VOICE$_%", "%VOICE$_%" },
					"date_modified DESC , _id DESC LIMIT 0,10000");
			// CHECKSTYLE:ON
			if (cursor != null) {
				queryCount = cursor.getCount();
				// The column indices read below follow PROJECTION: 0 _ID, 1 SIZE, 2 DATE_MODIFIED,
				// 3 TITLE. Reordering PROJECTION means updating them.
				if (-1 != queryCount && cursor.moveToFirst()) {
					String voiceTitle;
					long voiceTime;
					long voiceSize;
					Uri voiceUri;
					do {
						// title
						voiceTitle = cursor.getString(3);
						// time
						voiceTime = cursor.getLong(2);
						// size
						voiceSize = cursor.getLong(1);

						// uri
						voiceUri = Uri.parse(baseuri.toString() + "/"
								+ cursor.getLong(0));
						// DATE_MODIFIED is stored in seconds, so the add below multiplies by 1000
						// before formatDate; for example 1700 becomes 1700000 ms. The item URI is
						// the base URI plus "/" and the row id, such as ".../42" for id 42.
						Logger.logDebug("VoiceFileThread", "run",
								"startQuery(): time=" + voiceTime + "  size="
										+ voiceSize + "  uri=" + voiceUri);

						// set RecordingListItem
						recordingList.add(new RecordingItem(voiceTitle, activity
								.formatDate(voiceTime * 1000), activity
								.formatFileSize(voiceSize), voiceUri));

					} while (cursor.moveToNext());
				} else {
					Logger.logDebug("VoiceFileThread", "run",
							"startQuery():Cursor_null_ERROR:" + queryCount);
				}
			}
		} catch (Exception ex) {

			// Exceptions are only logged; the finally block still delivers whatever rows were
			// collected before the failure.
			Logger.logError("VoiceFileThread", "run", ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			// Exactly one message with what 1 is sent per run, even for an empty or failed query,
			// so the receiver can always leave its loading state.
			Message msg = handler.obtainMessage(1);
			msg.obj = recordingList;
			handler.sendMessage(msg);
		}
	}
}
