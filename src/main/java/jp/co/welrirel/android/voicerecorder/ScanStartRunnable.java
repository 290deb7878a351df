/*
 * Runs on the wrapper's handler thread after the scanner connects, passing pendingPath back into
 * MediaScannerWrapper.scanFile so the parked scan starts.
 */
package jp.co.welrirel.android.voicerecorder;

/**
 * Scanner接続後のScan要求を行う。<br>
 * Activityの処理からの切り離し用
 */
class ScanStartRunnable implements Runnable {
	/** MediaScannerWrapperへの参照保持 */
	private final MediaScannerWrapper wrapper;

	/**
	 * コンストラクタ
	 * @param wr MediaScannerWrapperへの参照
	 */
	ScanStartRunnable(MediaScannerWrapper wr) {
		wrapper = wr;
	}

	@Override
	public void run() {
		wrapper.scanFile(wrapper.pendingPath);
	}
}
