package jp.co.welrirel.android.voicerecorder;

/**
 * 再生完了リスナ
 *
 */
public interface PlaybackCompletionListener {
	/**
	 * 再生が完了したことを通知する。
	 * PreparingMediaPlayer#onCompletionから呼び出される。
	 * @param mp 再生が完了したPreparingMediaPlayer
	 */
	void onPlaybackCompleted(PreparingMediaPlayer mp);
}
