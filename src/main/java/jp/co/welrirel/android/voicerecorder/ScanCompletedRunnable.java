/*
 * Finishes a scan on the wrapper's handler thread: closes the progress dialog, then gives the
 * scanned path and its new URI to the wrapper's listener.
 */
package jp.co.welrirel.android.voicerecorder;

import android.net.Uri;

/**
 * スキャン完了通知を行う。<br>
 * Activityの処理からの切り離し用
 */
class ScanCompletedRunnable implements Runnable {
	/** MediaScannerWrapperへの参照保持 */
	private final MediaScannerWrapper wrapper;
	/** スキャンされたパス */
	private final String path;
	/** 割り当てられたUri */
	private final Uri uri;

	/**
	 * コンストラクタ
	 * @param wr MediaScannerWrapperへの参照
	 * @param pa スキャンされたパス
	 * @param u 登録されたUri
	 */
	ScanCompletedRunnable(MediaScannerWrapper wr, String pa, Uri u) {
		wrapper = wr;
		path = pa;
		uri = u;
	}

	@Override
	public void run() {
		// The dialog is closed first, so the listener runs with no progress dialog on screen.
		wrapper.activity.closeProgressDialog();
		// The listener must have been set with setListener beforehand.
		wrapper.listener.onScanCompleted(path, uri);
	}
};
