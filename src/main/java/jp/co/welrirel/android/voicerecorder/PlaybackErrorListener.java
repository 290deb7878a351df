/*
 * Callback through which PreparingMediaPlayer reports playback errors with MediaPlayer's what and
 * extra codes.
 */
package jp.co.welrirel.android.voicerecorder;

public interface PlaybackErrorListener {
	/**
	 * エラーが発生したことを通知する。
	 * PreparingMediaPlayer#onErrorから呼び出される。
	 * @param mp エラーが発生したPreparingMediaPlayer
	 * @param what エラーコード
	 * @param extra エラーの詳細コード
	 */
	void onPlaybackError(PreparingMediaPlayer mp, int what, int extra);
}
