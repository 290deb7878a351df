/*
 * A MediaPlayer subclass built only through create. It plays on stream type 7 and prepares
 * synchronously inside its two setDataSource overloads. It registers itself as the platform
 * completion and error listener and passes those events on to the PlaybackCompletionListener and
 * PlaybackErrorListener set by the caller, handing over itself. Completion detaches both platform
 * listeners from this player, so they must be set again before the next playback reports events.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * 再生準備機能を備えたMediaPlayer
 * 音データの再生の為の完了(Completion)イベント、
 * エラーイベントを拡張したMedisPlayer
 *
 */
public class PreparingMediaPlayer
		extends MediaPlayer
		implements MediaPlayer.OnCompletionListener,
					MediaPlayer.OnErrorListener {
	/* Fields */
	/** 再生完了リスナ */
	private PlaybackCompletionListener completionListener = null;
	
	/** 再生エラーリスナ */
	private PlaybackErrorListener errorListener = null;
	
	/* Methods */
	/**
	 * 非公開のコンストラクタ。
	 * ファクトリーメソッドcreateを利用する。
	 */
	private PreparingMediaPlayer() {
		// Set in the constructor so it comes before the prepare done in setDataSource, as
		// MediaPlayer requires.
		super();
		// ストリーム種別 7 で再生する
		setAudioStreamType(7);
	}

	/**
	 * PreparingMediaPlayerオブジェクトを生成して返す。
	 * @return PreparingMediaPlayerオブジェクト
	 */
	public static PreparingMediaPlayer create() {
		return new PreparingMediaPlayer();
	}
	
	/**
	 * 再生完了リスナを設定する。
	 * @param listener 再生完了リスナ
	 */
	public void setPlaybackCompletionListener(PlaybackCompletionListener listener) {
		completionListener = listener;
		// This object becomes the platform listener; the field holds the real target.
		super.setOnCompletionListener(this);
	}

	/**
	 * 再生エラーリスナを設定する。
	 * @param listener 再生エラーリスナ
	 */
	public void setPlaybackErrorListener(PlaybackErrorListener listener) {
		errorListener = listener;
		super.setOnErrorListener(this);
	}
	
	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (null != mp) {
			// mp is this player. After clearing, a later error or completion is not passed on
			// until the matching setter is called again.
			mp.setOnCompletionListener(null);
			mp.setOnErrorListener(null);
		}
		
		if (null != completionListener) {
			// The listener is notified after the platform listeners have been cleared.
			completionListener.onPlaybackCompleted(this);
		}
	}
	
	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Error発生通知発動有り
		if (null != errorListener) {
			// what and extra are passed on unchanged.
			errorListener.onPlaybackError(this, what, extra);
		}
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion, and the completion listener hears nothing after an error.
		return true;
	}
	
	/**
	 * setDataSource(Context, Uri)のオーバーライド。
	 * 元実装の呼び出し後に、prepare()を呼び出す。
	 * @param context コンテキスト
	 * @param uri URI
	 * @throws IOException
	 */
	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException {
		super.setDataSource(context, uri);
		
		// prepare blocks the calling thread and throws on failure. On return the player is
		// prepared, so callers start playback directly and must not call prepare again.
		super.prepare();
	}
	
	/**
	 * setDataSource(String)のオーバーライド。
	 * 元実装の呼び出し後に、prepare()を呼び出す。
	 * @param path ファイルパス
	 * @throws IOException
	 */
	@Override
	public void setDataSource(String path)
			throws IOException {
		super.setDataSource(path);
		
		// The same synchronous prepare for a file path; the other setDataSource overloads are not
		// overridden and leave preparing to the caller.
		super.prepare();
	}
}
