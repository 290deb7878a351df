/*
 * Runs one media scanner request for a recorded file and reports its end on the thread that
 * created the wrapper. scanFile either starts the scan at once or connects and keeps the path in
 * pendingPath; the connection callback then posts ScanStartRunnable to call scanFile again. While
 * a scan runs, a progress dialog is shown and MediaEjectReceiver watches for media removal.
 * Completion or ejection disconnects, unregisters that receiver and clears both paths for the next
 * request.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * Wrapper for MediaScannerConnection.
 * スキャンの実行/終了通知を制御する。
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {
    /** ワーカスレッド排他用 */
    Handler handler = new Handler();

    /** スキャン完了通知送信先 */
    ScanCompletedListener listener = null;

    /** MediaScannerConnectionへの参照保持 */
    MediaScannerConnection scanner = null;

    /** RecordActivityへのポインタ */
    RecordActivity activity = null;
    
    /** スキャンが行われたパス */
    String scannedPath = "";

    /** 未スキャンのパス */
    String pendingPath = "";

    /** SDカード取り外しReceiver **/
    BroadcastReceiver ejectReceiver = new MediaEjectReceiver(this);

    /**
     * コンストラクタ
     * @param act RecordActivityへのポインタ
     */
	MediaScannerWrapper(RecordActivity act) {
		// The field initializers have run by now, so handler is bound to the Looper of the thread
		// calling this constructor, and every posted runnable runs there.
		activity = act;
		// Creating the connection does not connect; scanFile calls connect on first use.
		scanner = new MediaScannerConnection(act, this);
	}

    /**
     * スキャン完了通知先のリスナを設定する。
     * @param li リスナ
     */
	void setListener(ScanCompletedListener li) {
       	// This must be set before a scan completes, because ScanCompletedRunnable calls the
       	// listener without a null check.
       	listener = li;
	}
	
	/**
     * ファイルのスキャンを開始する。
     * @param path スキャンするファイルの絶対パス
     * @return 開始が行われた場合はtrue
     */
	boolean scanFile(String path) {
		boolean ret = false;
		// A null or empty path is rejected and false is returned.
		if (TextUtils.isEmpty(path)) {
   			Logger.logDebug("MediaScannerWrapper", "scanFile", "Invalid argument.");
		} else if (scannedPath.equals(path)) {
   			Logger.logDebug("MediaScannerWrapper", "scanFile", "Already scanned.");
		} else {
        	// true is returned on both branches below, including when only a connection was
        	// requested.
        	ret = true;
			if (scanner.isConnected()) {
	   			// Listens for eject and unmount broadcasts, which carry file-scheme data URIs. It
	   			// is registered before the scan starts so that removal during the scan is seen,
	   			// and is released by onScanCompleted or MediaEjectReceiver.
	   			IntentFilter iFilter = new IntentFilter();
	   			iFilter.addAction(android.content.Intent.ACTION_MEDIA_EJECT);
	   			iFilter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTED);
	   			iFilter.addDataScheme("file");
	   			activity.registerReceiver(ejectReceiver, iFilter);
	   			activity.showProgressDialog();
				// Every file is scanned with the fixed MIME type audio/mp4.
				scanner.scanFile(path, "audio/mp4");
				scannedPath = path;
			} else {
		        // The connection opens asynchronously; onMediaScannerConnected later calls
		        // scanFile again with pendingPath.
		        scanner.connect();
		        pendingPath = path;
			}
		}
		return ret;
    }
	
	@Override
	public void onMediaScannerConnected() {
		// Called on a scanner callback thread; posting moves the scan start onto handler's thread.
		handler.post(new ScanStartRunnable(this));
	}
	
	@Override
	public synchronized void onScanCompleted(String path, Uri uri) {
		Logger.logDebug("MediaScannerWrapper", "onScanCompleted", "path : " + path);
		// If an ejection has already disconnected, nothing is reported. Otherwise completion is
		// posted first, and the dialog close and listener call run later on handler's thread.
		// MediaEjectReceiver holds the same lock, so only one of the two ends the scan.
		if (scanner.isConnected()) {
			handler.post(new ScanCompletedRunnable(this, path, uri));
	   		scanner.disconnect();
	   		activity.unregisterReceiver(ejectReceiver);
	   		scannedPath = "";
	        pendingPath = "";
		}
	}
}
