/*
 * On each content change notification, starts a new VoiceFileQueryThread with the list activity
 * and handler. Since the handler is passed to super, onChange runs on that handler's thread, and
 * repeated changes start one thread each.
 */
package jp.co.welrirel.android.voicerecorder;

import android.database.ContentObserver;
import android.net.Uri;

class VoiceFileObserver extends ContentObserver {
	private VoiceFileListHandler handler;
    final VoiceFileListActivity activity;
    public VoiceFileObserver(VoiceFileListActivity activity, VoiceFileListHandler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
    	Logger.logDebug("VoiceFileListActivity","onChange","uri="+uri);
        new VoiceFileQueryThread(activity, handler, "VoiceFileThread-filescan").start();
    }
}
