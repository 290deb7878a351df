/*
 * Polls the playback position on the message queue while PlaybackActivity plays a file. start() or
 * restart() sets a 60 ms period and posts the first message. Each handleMessage reads the player
 * position, updates the display, posts itself again after delay, and starts the activity's
 * animation if it has stopped. delay is the only run flag: stop() sets it to zero and removes the
 * queued message, which ends the loop, so a restart right after a stop runs a single loop.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

/*******************
 * ハンドラークラス
 *******************/
class PositionHandler extends Handler {
	/**
	 * 親activity.
	 */
	final PlaybackActivity activity;
	/**
	 * 遅延
	 */
	private int delay;
	
	/**
	 * コンストラクタ.
	 */
	public PositionHandler(PlaybackActivity activity) {
		super();

		this.activity = activity;
		
		Logger.logStart("PositionHandler", "PositionHandler", true);
		
		// The handler starts out stopped, so isRunning returns false until start or restart is
		// called.
		delay = 0;
		
		Logger.logEnd("PositionHandler", "PositionHandler", true);
	}

	/**
	 * ハンドラー開始
	 * @return
	 */
	public boolean start() {
		Logger.logStart("PositionHandler", "start", true);
		
		// Unlike restart, start also resets the activity's playback position counter before
		// posting, so resuming without that reset goes through restart.
		boolean result = false;
		
		// 遅延設定
		delay = 60;
		
		// 再生位置カウンタの初期化
		activity.initPlaybackPos();

		// 遅延付きメッセージの送信
		result = sendMessageDelayed(obtainMessage(0), delay);
		
		// A false result means no message was queued, so no polling happens even though delay
		// stays 60 and isRunning still reports true.
		if (false == result) {
			Logger.logError("PositionHandler", "start", "Error : sendMessageDelayed is failed");
		}
		
		Logger.logEnd("PositionHandler", "start", true);

		return result;
	}
	
	/**
	 * ハンドラー再開.
	 * @return
	 */
	public boolean restart() {
		Logger.logStart("PositionHandler", "restart", true);
		
		// Same as start, except that the playback position counter is left as it is.
		boolean result = false;
		
		// 遅延設定
		delay = 60;

		// 遅延付きメッセージの送信
		result = sendMessageDelayed(obtainMessage(0), delay);
		
		if (false == result) {
			Logger.logError("PositionHandler", "restart", "Error : sendMessageDelayed is failed");
		}
		
		Logger.logEnd("PositionHandler", "restart", true);

		return result;
	}

	/**
	 * ハンドラー停止.
	 * @return
	 */
	public void stop() {
		// The pending message is removed, so a restart before its time does not leave it looping
		// beside the new one.
		Logger.logStart("PositionHandler", "stop", true);

		// 遅延設定
		delay = 0;
		removeMessages(0);

		Logger.logEnd("PositionHandler", "stop", true);
	}
	
	/**
	 * ハンドラー動作確認
	 * @return
	 */
	public boolean isRunning() {
		Logger.logStart("PositionHandler", "isStart", true);
		
		boolean result = true;
		
		// Only the delay flag is checked here, not whether a message is actually queued.
		if (0 == delay) {
			result = false;
			Logger.logEnd("PositionHandler", "isStart", true);
		} else {
			result = true;
			Logger.logEnd("PositionHandler", "isStart", true);
		}
		
		return result;
	}

	/**
	 * ハンドラ内処理
	 * メッセージ受信ごとに実行
	 */
	@Override
	public void handleMessage(Message msg) {
		Logger.logStart("PositionHandler", "handleMessage", true);

        // 停止処理
        if (0 == delay) {
        	Logger.logDebug(
        		"PositionHandler", "handleMessage",
        		"PositionHandler is stopped : " + String.valueOf(delay));
        	Logger.logEnd("PositionHandler", "handleMessage", true);
        	return;
        }

        // エラー判定
        if (null == activity.mediaPlayer) {
        	// Returning here skips the next post, so polling ends while delay stays nonzero and
        	// isRunning still returns true.
        	Logger.logError("PositionHandler", "handleMessage", "Error : MediaPlayer is null");
        	Logger.logEnd("PositionHandler", "handleMessage", true);
        	return;
        }
		
		// getCurrentPosition is in milliseconds and the seek bar progress is in whole seconds,
		// hence the factor of 1000.
		int nowMilliSec = activity.mediaPlayer.getCurrentPosition();
		int seekBarMilliSec = activity.seekBar.getProgress() * 1000;

		Logger.logDebug(
			"PositionHandler", "handleMessage", "nowMilliSec     : " + String.valueOf(nowMilliSec));
		Logger.logDebug(
			"PositionHandler", "handleMessage", "seekBarMilliSec : " + String.valueOf(seekBarMilliSec));

		// 再生位置
		if (seekBarMilliSec > nowMilliSec) {
			// The display moves back only when the player is at least 2000 ms behind the seek bar.
			// With the bar at 10 (10000 ms), a position of 9000 is ignored and 7500 is shown. Any
			// position at or past the bar is always shown.
			if (nowMilliSec <= (seekBarMilliSec - 2000)) {
				activity.updatePlaybackDisplay(nowMilliSec);
			}
		} else {
			activity.updatePlaybackDisplay(nowMilliSec);
		}
		
		// メッセージ送信
		boolean result = sendMessageDelayed(obtainMessage(0), delay);
		if (false == result) {
			Logger.logError("PositionHandler", "handleMessage", "Error : sendMessageDelayed is failed");
		}
		// アニメーション再生
		if (false == activity.animation.isRunning()) {
			// The animation is started only while the window has focus; otherwise the check
			// repeats on the next tick.
			if (true == activity.hasWindowFocus()) {
				activity.animation.start();
			}
		}

		Logger.logEnd("PositionHandler", "handleMessage", true);
	}
}
