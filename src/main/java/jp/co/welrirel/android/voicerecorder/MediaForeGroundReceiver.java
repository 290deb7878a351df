/*
 * Receives media broadcasts meant for the foreground state and forwards each non-null intent to
 * the owning activity's onForegroundMediaStateChanged. All decisions are left to that activity.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * フォアグラウンド時のメディアに関するメッセージを受信するレシーバです。
 * 
 */
class MediaForeGroundReceiver extends BroadcastReceiver {
	/** AbstractActivity を継承したActivityのインスタンス */
	final AbstractActivity foreGroundHandler;

	/**
	 * コンストラクタ
	 * @param act AbstractActivity を継承したActivityのインスタンス
	 */
	MediaForeGroundReceiver(AbstractActivity act) {
		// The target activity is fixed at construction and cannot be replaced.
		foreGroundHandler = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logStart(getClass().getName(),
				"onReceive(mMediaForeGrountReceiver)", true);
		
		// A null intent is dropped without dispatch or end log.
		if (intent != null) {
			foreGroundHandler.onForegroundMediaStateChanged(context, intent);
			
			Logger.logEnd(getClass().getName(),
					"onReceive(mMediaForeGrountReceiver)", true);
		}
	}
}
