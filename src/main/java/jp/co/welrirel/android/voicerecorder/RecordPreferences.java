/*
 * Persists recorder state across restarts in the app's default SharedPreferences: the current
 * content URI, the record state, the elapsed hour, minute and second, the popup text, the two scan
 * flags, the saved file name and the restart popup setting. Every setter opens an editor, puts its
 * value (three values for the time) and commits synchronously. A failed commit is logged but never
 * reported to the caller. Getters return fixed defaults for keys that were never written: 0, false
 * or null, and null for the URI.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * All members are static and hold no state. Each call looks up the default preferences from the
 * Context it is given, so any Context of the app reaches the same store and the same keys.
 */
class RecordPreferences {
	/**
	 * カレントコンテンツのURIの保存
	 * 
	 * @param currentContentUri UriオブジェクトまたはNull
	 */
	public static void setRecUri(Context context, Uri currentContentUri) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_rec_uri";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(currentContentUri));

		Uri uri = currentContentUri;
		// A null URI is stored as an empty string. getRecUri maps an empty string back to null, so
		// setRecUri(null) reads back as null.
		if (uri == null) {
			uri = Uri.parse("");
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("REC_URI", uri.toString());

		// commit() writes synchronously and returns false on failure. The failure is only logged,
		// so the caller cannot tell that the value was not saved.
		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * カレントコンテンツのURIの復元
	 * 
	 * @return UriオブジェクトまたはNull
	 */
	public static Uri getRecUri(Context context) {
		Uri uri = null;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String str = pref.getString("REC_URI", "");
		// A missing key and a stored empty string both yield null; any other string is parsed back
		// into a Uri.
		if (!TextUtils.isEmpty(str)) {
			uri = Uri.parse(str);
		}
		return uri;
	}

	/**
	 * 録音状態の保存
	 * 
	 * @param recordState 録音状態
	 */
	public static void setRecordState(Context context, int recordState) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_recordState";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(recordState));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Commit handling is the same as in setRecUri: synchronous, with a failure only logged.
		editor.putInt("RECORDSTATE", recordState);
		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * 録音状態の取得
	 */
	public static int getRecordState(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no state has ever been saved.
		final int recordState = pref.getInt("RECORDSTATE", 0);
		return recordState;
	}

	/**
	 * 録音時間の保存
	 * 
	 * @param cntHour
	 * @param cntMin
	 * @param cntSec
	 */
	public static void setRecTime(Context context, int cntHour, int cntMin, int cntSec) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_rec_time";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(cntHour));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// All three parts go through one editor and one commit, so they are saved together or not
		// at all.
		editor.putInt("REC_TIME_HOUR", cntHour);
		editor.putInt("REC_TIME_MIN", cntMin);
		editor.putInt("REC_TIME_SEC", cntSec);

		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}

	}

	/**
	 * 録音時間の復元
	 */
	public static int[] getRecTime(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final int cntHour = pref.getInt("REC_TIME_HOUR", 0);
		final int cntMin = pref.getInt("REC_TIME_MIN", 0);
		final int cntSec = pref.getInt("REC_TIME_SEC", 0);
		// The order is {hour, minute, second}; a time that was never saved gives {0, 0, 0}.
		final int[] recTimer = { cntHour, cntMin, cntSec };
		return recTimer;
	}

	/**
	 * 録音保存時のポップアップメッセージをSPに設定する
	 * 
	 * @param message ファイル名を含んだメッセージ化された放送メッセージ
	 */
	public static void setPopupMessage(Context context, String message) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_popupMessage";
		Logger.logDebug(TAG, METHOD_NAME, message);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Under the SharedPreferences contract, putting null removes the key, after which
		// getPopupMessage returns null.
		editor.putString("REC_TOAST_MESSAGE", message);

		if (!editor.commit()) {
			Logger.logError(TAG, "write_ToastMessage", "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * 録音保存時のポップアップメッセージをSPから取得する
	 * 
	 * @return ファイル名を含んだメッセージ化された放送メッセージ、またはnull
	 */
	public static String getPopupMessage(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The null default separates a message that was never saved from a saved empty string.
		final String message = pref.getString("REC_TOAST_MESSAGE", null);
		return message;
	}

	/**
	 * MediaScan実行完了フラグの保存
	 * 
	 * @param scanCompleted MediaScan実行完了フラグ
	 */
	public static void setScanCompleted(Context context, boolean scanCompleted) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_ScanCompleted";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(scanCompleted));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("SCAN_COMPLETED", scanCompleted);

		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * MediaScan実行完了フラグの取得
	 * 
	 * @return MediaScan実行完了フラグ
	 */
	public static boolean isScanCompleted(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays false until setScanCompleted(true) has been committed.
		final boolean scanCompleted = pref.getBoolean("SCAN_COMPLETED", false);
		return scanCompleted;

	}

	/**
	 * MediaScan再実行フラグの保存
	 * 
	 * @param restartMediaScanFlag MediaScan再実行フラグ
	 */
	public static void setRestartMediaScan(Context context, boolean restartMediaScanFlag) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_restartMediaScanFlag";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(restartMediaScanFlag));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("RESTART_MEDIASCAN", restartMediaScanFlag);

		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * MediaScan再実行フラグの取得
	 * 
	 * @return MediaScan再実行フラグ
	 */
	public static boolean isRestartMediaScan(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Stays false until setRestartMediaScan(true) has been committed.
		final boolean restartMediaScan = pref.getBoolean("RESTART_MEDIASCAN", false);
		return restartMediaScan;

	}

	/**
	 * 録音ファイル名を保存する
	 * 
	 * @param fileName 録音ファイル名
	 */
	public static void setSaveFileName(Context context, String fileName) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_saveFileName";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(fileName));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// A null fileName removes the key, so getSaveFileName then returns null.
		editor.putString("SAVE_FILENAME", fileName);

		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}

	/**
	 * 録音ファイル名の復元
	 * 
	 * @return 録音ファイル名
	 */
	public static String getSaveFileName(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final String fileName = pref.getString("SAVE_FILENAME", null);
		return fileName;
	}

	/**
	 * @return 再起動時のポップアップ表示設定
	 */
	public static int getShowPopAtRestart(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when the setting was never stored.
		final int val = pref.getInt("REC_SHOW_POP_AT_RESTART", 0);
		return val;
	}

	/**
	 * 再起動時のポップアップ表示設定を保存する
	 * 
	 * @param val 再起動時のポップアップ表示設定
	 */
	public static void setShowPopAtRestart(Context context, int val) {
		final String TAG = "PreferencesWrapper";
		final String METHOD_NAME = "write_rec_show_pop_at_restarted";
		Logger.logDebug(TAG, METHOD_NAME, String.valueOf(val));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("REC_SHOW_POP_AT_RESTART", val);

		if (!editor.commit()) {
			Logger.logError(TAG, METHOD_NAME, "Error : Preferences.Editor.commit()");
		}
	}
}
