/*
 * Base activity that implements every dialog, media player, recorder, view, seek bar, scan and
 * playback listener this package uses as a no-op. Each method only writes verbose start and end
 * lines, so a subclass overrides just the callbacks it needs. Log lines use the label
 * AbstractListenerActivity, not this class's name, so search the logs for that label. The values
 * returned by the boolean callbacks decide how the platform continues after each event.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * リスナ群の担当クラス。
 *
 */
public class ListenerActivity extends Activity 
	implements DialogInterface.OnCancelListener,
						DialogInterface.OnClickListener,
						DialogInterface.OnDismissListener,
						DialogInterface.OnKeyListener,
						MediaPlayer.OnCompletionListener,
						MediaPlayer.OnErrorListener,
						MediaPlayer.OnInfoListener,
						MediaPlayer.OnPreparedListener,
						MediaPlayer.OnSeekCompleteListener,
						MediaRecorder.OnErrorListener,
						MediaRecorder.OnInfoListener,
						View.OnClickListener,
						View.OnLongClickListener,
						View.OnTouchListener,
						SeekBar.OnSeekBarChangeListener,
						ScanCompletedListener,
						PlaybackCompletionListener,
						PlaybackErrorListener{
	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
	 */
	@Override
	public void onSeekComplete(MediaPlayer mediaplayer) {
		// A no-op apart from logging; override it to act once a seek has finished.
		Logger.logStart("AbstractListenerActivity", "onSeekComplete", true);
		Logger.logEnd("AbstractListenerActivity", "onSeekComplete", true);
	}

	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// A no-op default; override it to start playback or update the UI when a player reports
		// that it is ready.
		Logger.logStart("AbstractListenerActivity", "onPrepared", true);
		Logger.logEnd("AbstractListenerActivity", "onPrepared", true);
	}

	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
		// Returning false reports the info event as not handled.
		Logger.logStart("AbstractListenerActivity", "onInfo(MediaPlayer)", true);
		Logger.logEndWithResult("AbstractListenerActivity", "onInfo(MediaPlayer)", false, true);
		return false;
	}

	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so the platform then calls
		// onCompletion for that player.
		Logger.logStart("AbstractListenerActivity", "onError(MediaPlayer)", true);
		Logger.logEndWithResult("AbstractListenerActivity", "onError(MediaPlayer)", false, true);
		return false;
	}

	/* (非 Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// A no-op default; a subclass that overrides onError to return true will not see this call
		// after errors.
		Logger.logStart("AbstractListenerActivity", "onCompletion(MediaPlayer)", true);
		Logger.logEnd("AbstractListenerActivity", "onCompletion(MediaPlayer)", true);
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so the view goes on with its normal
		// click handling.
		Logger.logStart("AbstractListenerActivity", "onLongClick", true);
		Logger.logEndWithResult("AbstractListenerActivity", "onLongClick", false, true);
		return false;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the view's own touch handling and click detection run as well.
		Logger.logStart("AbstractListenerActivity", "onTouch", true);
		Logger.logEndWithResult("AbstractListenerActivity", "onTouch", false, true);
		return false;
	}

	/* (非 Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// A no-op default for the end of a user drag on the seek bar.
		Logger.logStart("AbstractListenerActivity", "onStopTrackingTouch", true);
		Logger.logEnd("AbstractListenerActivity", "onStopTrackingTouch", true);
	}

	/* (非 Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// A no-op default for the start of a user drag.
		Logger.logStart("AbstractListenerActivity", "onStartTrackingTouch", true);
		Logger.logEnd("AbstractListenerActivity", "onStartTrackingTouch", true);
	}
	
	/* (非 Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
		// Called for drags and for progress set in code alike; fromuser tells them apart in an
		// override.
		Logger.logStart("AbstractListenerActivity", "onProgressChanged", true);
		Logger.logEnd("AbstractListenerActivity", "onProgressChanged", true);
	}

	/* (非 Javadoc)
	 * @see android.media.MediaRecorder.OnInfoListener#onInfo(android.media.MediaRecorder, int, int)
	 */
	@Override
	public void onInfo(MediaRecorder mediarecorder, int what, int extravalue) {
		// A no-op default; recorder info codes are ignored unless overridden.
		Logger.logStart("AbstractListenerActivity", "onInfo(MediaRecorder)", true);
		Logger.logEnd("AbstractListenerActivity", "onInfo(MediaRecorder)", true);
	}

	/* (非 Javadoc)
	 * @see android.media.MediaRecorder.OnErrorListener#onError(android.media.MediaRecorder, int, int)
	 */
	@Override
	public void onError(MediaRecorder mediarecorder, int what, int extravalue) {
		// A no-op default; recorder errors are only logged unless a subclass overrides this.
		Logger.logStart("AbstractListenerActivity", "onError(MediaRecorder)", true);
		Logger.logEnd("AbstractListenerActivity", "onError(MediaRecorder)", true);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A no-op default; a dismiss also follows a cancel, so code that should run once belongs
		// in one of the two.
		Logger.logStart("AbstractListenerActivity", "onDismiss", true);
		Logger.logEnd("AbstractListenerActivity", "onDismiss", true);
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// A no-op default for clicks on views that register this activity.
		Logger.logStart("AbstractListenerActivity", "onClick(View)", true);
		Logger.logEnd("AbstractListenerActivity", "onClick(View)", true);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A no-op default; which identifies the dialog button or list item that was chosen.
		Logger.logStart("AbstractListenerActivity", "onClick(DialogInterface)", true);
		Logger.logEnd("AbstractListenerActivity", "onClick(DialogInterface)", true);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// A no-op default for back-key or outside-touch cancellation.
		Logger.logStart("AbstractListenerActivity", "onCancel", true);
		Logger.logEnd("AbstractListenerActivity", "onCancel", true);
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false lets the dialog handle the key normally, so back still cancels it.
		Logger.logStart("AbstractListenerActivity", "onKey", true);
		Logger.logEnd("AbstractListenerActivity", "onKey", true);
		return false;
	}

	/* (非 Javadoc)
	 * @see ScanCompletedListener#onScanCompleted(java.lang.String, android.net.Uri)
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Reached through ScanCompletedRunnable on MediaScannerWrapper's handler thread, after the
		// progress dialog has been closed.
		Logger.logStart("AbstractListenerActivity", "onScanCompleted", true);
		Logger.logEnd("AbstractListenerActivity", "onScanCompleted", true);
	}

	@Override
	public void onPlaybackCompleted(PreparingMediaPlayer mp) {
		// Called from PreparingMediaPlayer.onCompletion after that player has cleared its own
		// platform listeners.
		Logger.logStart("AbstractListenerActivity", "onCompletion(MediaYamaha)", true);
		Logger.logEnd("AbstractListenerActivity", "onCompletion(MediaYamaha)", true);
	}

	@Override
	public void onPlaybackError(PreparingMediaPlayer mp, int what, int extra) {
		// Called from PreparingMediaPlayer.onError; that method returns true whatever happens
		// here, so no completion callback follows the error.
		Logger.logStart("AbstractListenerActivity", "onForcedSoundError(MediaYamaha)", true);
		Logger.logEnd("AbstractListenerActivity", "onForcedSoundError(MediaYamaha)", true);
	}
}
