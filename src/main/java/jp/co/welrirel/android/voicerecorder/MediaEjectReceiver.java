/*
 * Ends an active scan when storage is ejected or unmounted. It disconnects the scanner and resets
 * the wrapper's state, and posts only a dialog close to the handler.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SDカードのイジェクト用レシーバクラス。
 */
class MediaEjectReceiver extends BroadcastReceiver {
    /** MediaScannerWrapperへの参照保持 */
    final MediaScannerWrapper wrapper;
    
    /**
     * コンストラクタ
     * @param wr MediaScannerWrapperへの参照保持 
     */
	MediaEjectReceiver(MediaScannerWrapper wr) {
		wrapper = wr;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
		// Acts only while a scan connection is open and RecordActivity.isEjectIgnored is false.
		// The wrapper's lock keeps onScanCompleted, on the scanner's thread, from ending the same
		// scan at once.
		synchronized (wrapper) {
			if (wrapper.scanner.isConnected() && !RecordActivity.isEjectIgnored()) {
				wrapper.handler.post(new ScanEjectRunnable(this));
				// Once disconnected, onScanCompleted's isConnected check fails, so the listener is
				// never told about this scan.
				wrapper.scanner.disconnect();
				wrapper.activity.unregisterReceiver(wrapper.ejectReceiver);
				wrapper.scannedPath = "";
				wrapper.pendingPath = "";
			}
		}
	}
}
