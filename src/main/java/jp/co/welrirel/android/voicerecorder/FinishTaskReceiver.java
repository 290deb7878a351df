/*
 * Broadcast receiver that finishes its activity when the action equals the string checked below.
 * Any other action is ignored.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishTaskReceiver extends BroadcastReceiver {
	FinishTaskReceiver(AbstractActivity activity) {
		this.activity = activity;
	}

	final AbstractActivity activity;

	/**
	 * ブロードキャストを受信した際に呼び出されるメソッドです。
	 * パラメータに受け取ったIntentが空の場合、終了処理を行いません。
	 * 
	 * @param context Context
	 * @param intent 受信したIntent
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String tag = getClass().getName();
		final String METHOD_NAME = "onReceive(mFinishTaskReceiver)";
		Logger.logStart(tag, METHOD_NAME, true);
		if (intent != null) {
			String action = intent.getAction();
			if ("jp.co.welrirel.android.voicerecorder.actio_finish_task".equals(action)) {
				// finish() is called only if the activity is not already finishing, so a repeated
				// broadcast does not finish it twice.
				if (activity.isFinishing() == false) {
					activity.finish();
				}
			}
			Logger.logEnd(tag, METHOD_NAME, true);
		}
	}

}
