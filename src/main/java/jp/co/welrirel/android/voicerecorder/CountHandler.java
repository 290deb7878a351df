/*
 * Drives the on-screen recording counter by posting a message to itself every 200 ms.
 * startCounting records the start time and posts the first message. Each handleMessage then
 * computes the whole seconds elapsed, passes any new seconds to the activity and posts again.
 * delayMillis doubles as the running flag: stopCounting sets it to 0, isCounting and handleMessage
 * both test it, and a pending message that sees 0 returns without posting, which ends the loop.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class CountHandler extends Handler {
	/**
	 * Seconds already passed to updateRecordTime; handleMessage sends only the difference from
	 * this value.
	 */
	private int				lastSecond;			// 録音カウンタ表示用
	private long			startTimeMillis;	// 録音開始時間
	private int				delayMillis;		// ポーリング間隔
	final RecordActivity	activity;

	public CountHandler(RecordActivity activity) {
		this.activity = activity;
		Logger.logStart("CountHandler", "CountHandler", true);
		delayMillis = 0;
		lastSecond = 0;
		startTimeMillis = 0;
		Logger.logEnd("CountHandler", "CountHandler", true);
	}

	/**
	 * 録音カウンタの開始
	 * 
	 * @return 実行結果
	 */
	public boolean startCounting() {
		final String TAG = "CountHandler";
		final String METHOD_NAME = "start";
		Logger.logStart(TAG, METHOD_NAME, true);
		// ポーリング間隔を設定
		delayMillis = 200;
		// elapsedRealtime is monotonic, so changes to the wall clock do not affect the count.
		startTimeMillis = SystemClock.elapsedRealtime();
		// handleMessageを呼ぶ
		boolean result = this.sendMessageDelayed(
				this.obtainMessage(0), delayMillis);
		if (result == false) {
			Logger.logError(TAG, METHOD_NAME, "sendMessageDelayed is failed");
		}
		Logger.logEnd(TAG, METHOD_NAME, true);
		return result;
	}

	/**
	 * 録音カウンタの停止
	 */
	public void stopCounting() {
		Logger.logStart("CountHandler", "stop", true);
		delayMillis = 0;
		lastSecond = 0;
		startTimeMillis = 0;
		Logger.logEnd("CountHandler", "stop", true);
	}

	/**
	 * 録音カウンタの動作チェック
	 * 
	 * @return 動作中 true, 停止中 false
	 */
	public boolean isCounting() {
		boolean result = true;
		Logger.logStart("CountHandler", "stop", true);
		// ポーリング間隔のチェック
		if (delayMillis == 0) {
			result = false;
		} else {
			Logger.logEnd("CountHandler", "stop", true);
		}
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		Logger.logStart("CountHandler", "handleMessage", true);

		if (delayMillis == 0) {
			Logger.logDebug("CountHandler", "handleMessage", "Return");
		} else {
			// カウントアップを行う
			final long nowTime = SystemClock.elapsedRealtime();

			final int nowMilliSec = (int) (nowTime - startTimeMillis);
			final int nowSec = nowMilliSec / 1000;

			final String TAG = "CountHandler";
			Logger.logDebug(
					TAG,
					"handleMessage",
					"nowSec : " + String.valueOf(nowSec));
			Logger.logDebug(
					TAG,
					"handleMessage",
					"mLastSec : " + String.valueOf(lastSecond));
			Logger.logDebug(
					TAG,
					"handleMessage",
					"nowMilliSec : " + String.valueOf(nowMilliSec));
			Logger.logDebug(
					TAG,
					"handleMessage",
					"mTotalTime : " + String.valueOf(activity.recTimeLimitMs));
			// Example: the first message comes at 1,200 ms, so nowSec 1 > 0, updateRecordTime(1)
			// is called and lastSecond becomes 1; a late message at 3,100 ms then passes 2. Once
			// the elapsed time exceeds recTimeLimitMs no more seconds are sent, but polling
			// continues until stopCounting.
			if (nowSec > lastSecond
					&& activity.recTimeLimitMs >= nowMilliSec) {
				activity.updateRecordTime(nowSec - lastSecond);
				lastSecond = nowSec;
			}

			this.sendMessageDelayed(this.obtainMessage(0), delayMillis);
			Logger.logEnd("CountHandler", "handleMessage", true);
		}
	}
}
