/*
 * Handler that checks the activity's press state once, about 3.5 s after startPolling, and resets
 * the record time unless that state is 1. handleMessage posts no further message, so each
 * startPolling call yields exactly one check.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

class RecordTimeClearHandler extends Handler {

	public RecordTimeClearHandler(RecordActivity activity) {
		this.activity = activity;
		Logger.logStart("PositionHandler", "PositionHandler", true);
		delayMillis = 0;
		Logger.logEnd("PositionHandler", "PositionHandler", true);
	}

	final RecordActivity	activity;
	/**
	 * Only ever set to 3500 here, where it is the delay of the single message.
	 */
	private int				delayMillis;	// ポーリング間隔

	/**
	 * SoundRecorderポーリングの開始
	 * 
	 * @return ポーリング開始結果
	 */
	public boolean startPolling() {
		final String TAG = "PositionHandler";
		final String METHOD_NAME = "start";
		Logger.logStart(TAG, METHOD_NAME, true);
		// ポーリング間隔を設定
		delayMillis = 3500;
		// handleMessageを呼ぶ
		boolean result = this.sendMessageDelayed(
				this.obtainMessage(0), delayMillis);
		if (result == false) {
			Logger.logError(TAG, METHOD_NAME, "Error : sendMessageDelayed is failed");
		}
		Logger.logEnd(TAG, METHOD_NAME, true);
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		final String TAG = "PositionHandler";
		final String METHOD_NAME = "handleMessage";
		Logger.logStart(TAG, METHOD_NAME, true);
		// 押下状態が1以外の場合は録音時間を初期化する
		if (activity.pressState.getStateId() != 1) {
			activity.initRecordTime();
		}
		Logger.logEnd(TAG, METHOD_NAME, true);
	}
}
