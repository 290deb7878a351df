package jp.co.welrirel.android.voicerecorder;

import android.net.Uri;

/**
 * スキャン完了通知送信先のインターフェース。
 */
interface ScanCompletedListener {
    
    /**
     * ファイルのスキャンが完了した際に送信される通知。
     * @param path スキャンが行われたファイルの絶対パス
     * @param uri 割り当てられたUri
     */
	void onScanCompleted(String path, Uri uri);
}
