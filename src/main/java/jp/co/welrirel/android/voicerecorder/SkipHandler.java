/*
 * Drives continuous fast-forward and rewind for PlaybackActivity. startNext or startPrev sets a 50
 * ms period and a 1000 ms step, then posts a message. Each handleMessage moves the player by the
 * step from its current position, updates the display and posts itself again. stop() sets both
 * fields to zero and removes the queued message, which ends the loop. Playback therefore moves
 * about one second per 50 ms tick, roughly twenty times normal speed.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

/**
 * 早送り・早戻し処理ハンドラー
 */
class SkipHandler extends Handler {
	/**
	 * 親 Activity.
	 */
	final PlaybackActivity activity;
	/**
	 * 遅延
	 */
	private int delay = 0;
	/**
	 * 現在再生位置からの移動量
	 */
	private int seekOffset = 0;

	/**
	 * コンストラクタ
	 */
	SkipHandler(PlaybackActivity activity) {
		super();

		this.activity = activity;
	}
	
	/**
	 * 早戻し再生開始処理.
	 * @return
	 */
	public boolean startPrev() {
		Logger.logStart("SkipHandler", "startPrev", true);
		
		boolean result = false;
		
		// 遅延設定
		delay = 50;
		// Negative step: each tick targets 1000 ms before the player's current position.
		seekOffset = -1000;
		
		// 遅延付きメッセージの送信
		result = sendMessageDelayed(obtainMessage(0), delay);

		if (false == result) {
			Logger.logError("SkipHandler", "startPrev", "Error : sendMessageDelayed is failed");
		}
		
		Logger.logEnd("SkipHandler", "startPrev", true);
		return result;
	}

	/**
	 * 早送り再生開始処理.
	 * @return
	 */
	public boolean startNext() {
		Logger.logStart("SkipHandler", "startNext", true);
		
		boolean result = false;
		
		// 遅延設定
		delay = 50;
		// Positive step: each tick targets 1000 ms after the player's current position.
		seekOffset = 1000;
		
		// 遅延付きメッセージの送信
		result = sendMessageDelayed(obtainMessage(0), delay);

		if (false == result) {
			Logger.logError("SkipHandler", "startNextstartNext", "Error : sendMessageDelayed is failed");
		}
		
		Logger.logEnd("SkipHandler", "startNext", true);
		
		return result;
	}
	
	/**
	 * 早送り・早戻し停止処理.
	 * @return
	 */
	public void stop() {
		Logger.logStart("SkipHandler", "stop", true);
		
		// 遅延およびシーク幅をゼロに設定
		delay = 0;
		// The queued message is removed, so skipping again within 50 ms runs a single loop.
		seekOffset = 0;
		removeMessages(0);
		
		Logger.logEnd("SkipHandler", "stop", true);
	}
	
	/**
     * スキップ処理状態確認.
     *
     * @return ハンドラー停止中：false ハンドラー動作中：true
     */
    public boolean isRunning() {
    	Logger.logStart("SkipHandler", "isStart", true);
    	
    	boolean result = true;
    	
    	// Only the delay flag is checked, not whether a message is queued.
    	if (0 == delay) {
    		result = false;
    		Logger.logEnd("SkipHandler", "isStart", true);
    	} else {
    		result = true;
    		Logger.logEnd("SkipHandler", "isStart", true);
    	}
    	
      return result;
    }

	/**
	 * ハンドラ内処理
	 * メッセージ発信ごとに実行
	 */
	@Override
	public void handleMessage(Message msg) {
		Logger.logStart("SkipHandler", "handleMessage", true);

        // 停止処理
        if (0 == delay) {
        	Logger.logDebug(
        		"SkipHandler", "handleMessage",
        		"SkipHandler is stopped : " + String.valueOf(delay));
        	return;
        }

        // エラー判定
        if (null == activity.mediaPlayer) {
        	Logger.logError("SkipHandler", "handleMessage", "Error : MediaPlayer is null");
        	// No message is posted here, so the loop ends while delay stays nonzero.
        	return;
        }
		
		// The step is added to the player's live position, not to the last target. For example,
		// from 30000 ms a forward tick targets 31000 and a rewind tick targets 29000.
		int currentMilliSec = activity.mediaPlayer.getCurrentPosition() + seekOffset;

		Logger.logDebug(
			"PositionHandler", "handleMessage", "currentMilliSec : " + String.valueOf(currentMilliSec));
		
		// 再生位置表示更新
		activity.updatePlaybackDisplay(currentMilliSec);
		// 再生位置移動
		activity.seekPlayer(currentMilliSec);
		// 遅延付きメッセージの送信
		boolean result = sendMessageDelayed(obtainMessage(0), delay);
		
		if (false == result) {
			Logger.logError("SkipHandler", "handleMessage", "Error : sendMessageDelayed is failed");
		}
		
		Logger.logEnd("SkipHandler", "handleMessage", true);
	}	
}
