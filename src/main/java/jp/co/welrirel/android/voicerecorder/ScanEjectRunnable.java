/*
 * Closes the scan progress dialog on the wrapper's handler thread after media removal ends a scan;
 * no completion is reported.
 */
package jp.co.welrirel.android.voicerecorder;

/**
 * スキャン処理の離脱。<br>
 * Activityの処理からの切り離し用
 */
class ScanEjectRunnable implements Runnable {
    
    /** MediaEjectReceiverへの参照保持 */
	private final MediaEjectReceiver receiver;
	
	/**
     * コンストラクタ
     * @param re MediaEjectReceiverへの参照保持
     */
    ScanEjectRunnable(MediaEjectReceiver re) {
		receiver = re;
	}

	@Override
	public void run() {
		receiver.wrapper.activity.closeProgressDialog();
	}

}
