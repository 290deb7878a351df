/*
 * Receives media broadcasts and hands each non-null intent, together with its context, to the
 * owning activity's onMediaStateChanged. The receiver keeps no state of its own beyond that
 * activity reference.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * メディアに関するメッセージを受信するレシーバです。
 * 
 */
class MediaReceiver extends BroadcastReceiver {
    /** AbstractActivity を継承したActivityのインスタンス */
    final AbstractActivity mediaHandler;

    /**
     * コンストラクタ
     * @param act AbstractActivity を継承したActivityのインスタンス
     */
	MediaReceiver(AbstractActivity act) {
		// The activity is fixed for the receiver's lifetime and every broadcast goes to it.
		mediaHandler = act;
	}

	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logStart(getClass().getName(), "onReceive(mMediaReceiver)", true);
		
		// A null intent is ignored and logs no end line.
		if (intent != null) {
			mediaHandler.onMediaStateChanged(context, intent);
			
			Logger.logEnd(getClass().getName(), "onReceive(mMediaReceiver)", true);
		}
	}
}
