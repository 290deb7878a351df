/*
 * Handles PlaybackActivity's events while playback is paused. Each handler overrides a RecordState
 * callback and acts on the activity given to the constructor, and getStateId returns 2. Transport
 * buttons resume or seek the paused player, but only after checking that storage is mounted and
 * the file is unchanged. Menu items and keys open the activity's dialogs or send actions. Media,
 * storage and battery events reset or release the player and may switch to state 0 through
 * changeState. Ending a press-and-hold, whether by touch release, key release or pause, always
 * seeks to the seek bar's position in whole seconds.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * 状態２：ポーズ状態
 */
public class PausedPlaybackState extends RecordState {
	/**
	 * Playback activity.
	 */
	private PlaybackActivity activity;

	public PausedPlaybackState(PlaybackActivity activity) {
		super("PlaybackState_Pause");
		Logger.logStart("PlaybackState_Pause", "PlaybackState_Pause", true);
		
		this.activity = activity;
		
		Logger.logEnd("PlaybackState_Pause", "PlaybackState_Pause", true);
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		Logger.logStart("PlaybackState_Pause", "onStop", true);
		
		Logger.logEnd("PlaybackState_Pause", "onStop", true);
	}

	/**
	 * Result from ContentsManager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.logStart("PlaybackState_Pause", "onActivityResult", true);
		
		// Only request code 5 is handled; any other code is ignored and leaves the dialog-pending
		// flag unchanged.
		switch (requestCode) {
			case 5:
				if (Activity.RESULT_OK == resultCode) {
					if (null == intent) {
						Logger.logError("PlaybackState_Pause", "onActivityResult", "Error : Intent is null");
					} else {
						// The URI must be present and absolute; otherwise the error is logged and
						// the current content and player stay as they were.
						final Uri uri = intent.getData();
						if (null == uri) {
							Logger.logError("PlaybackState_Pause", "onActivityResult", "Error : URI is null");
						} else if (!uri.isAbsolute()) {
							Logger.logError("PlaybackState_Pause", "onActivityResult", "Error : URI isn't absolutely");
							Logger.logDebug("PlaybackState_Pause", "onActivityResult", "URI : " + uri.toString());
						} else {
							Logger.logDebug("PlaybackState_Pause", "onActivityResult", "URI : " + uri.toString());
							// To switch content, the URI is set and its metadata
							// read again before the old player is released and a new one prepared.
							// Playback starts only if preparePlayer succeeds, so picking a file
							// from the paused state begins playing it.
							activity.setCurrentContentUri(uri);
							
							activity.analyzeUri();
							
							activity.releasePlayer();
							if (true == activity.preparePlayer()) {
								activity.startPlayer();
							}
						}
					}
				} else if (Activity.RESULT_CANCELED == resultCode) {
					Logger.logDebug("PlaybackState_Pause", "onActivityResult", "ContentsManager canceled");
				} else {
					Logger.logError("PlaybackState_Pause", "onActivityResult", "Error : ContentsManager");
				}
				
				// The flag is cleared for every result code under request 5, including cancel and
				// error.
				activity.setDialogPending(false);
				break;
			default:
				break;
		}
		
		Logger.logEnd("PlaybackState_Pause", "onActivityResult", true);
	}

	/**
	 * Broadcast received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logStart("PlaybackState_Pause", "onReceive", true);
		
		if (null == intent) {
			Logger.logError("PlaybackState_Pause", "onReceive", "Error : intent is null");
			return;
		}
		
		String action = intent.getAction();
		Logger.logVerbose("PlaybackState_Pause", "onReceive", "action=" + action, true);

		// Low battery releases both app and player whatever the soft-button state, and no state
		// change is made here.
		if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			Logger.logDebug("PlaybackState_Pause", "onReceive", "Low battery");
			activity.releaseApp();
			activity.releasePlayer();
		} else {
			Logger.logDebug("PlaybackState_Pause", "onReceive", "SD card state changed");
			// Storage actions are acted on only when isCurrentContentFromSd returns true; otherwise only
			// the log line above is written.
			if (true == activity.isCurrentContentFromSd()) {
				// Bad removal also releases and disables the player before switching to state 0,
				// while unmount and shared switch state without releasing the player.
				if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
					activity.forceCloseAllWindow();

					activity.releaseApp();
					activity.releasePlayer();
					
					activity.setPlayerDisable();
					activity.changeState(0);
				} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
						action.equals(Intent.ACTION_MEDIA_SHARED)) {
					activity.forceCloseAllWindow();

					activity.releaseApp();
					activity.changeState(0);
				} else {
					Logger.logError("PlaybackState_Pause", "onReceive", "Error : action is unknown : " + action);
				}
			}
		}
		
		Logger.logEnd("PlaybackState_Pause", "onReceive", true);
	}

	/**
	 * Click dialog button.
	 */
	@Override
	public void onDialogClick(DialogInterface dialog, int which) {
		Logger.logStart("PlaybackState_Pause", "onClick(DialogInterface)", true);

		// Only the delete dialog's positive button acts; every other dialog and button is ignored
		// in this state.
		if (dialog.equals(activity.deleteDialog)) {
			// Click "Delete" in dialog.
			if (DialogInterface.BUTTON_POSITIVE == which) {
				if (false == activity.deleteFile()) {
					Toast.makeText(activity, R.string.str_play_delete_file_error, Toast.LENGTH_LONG).show();
				} else {
					// The current URI is cleared and the player disabled only after a successful
					// delete; a failed delete keeps both as they were.
					Toast.makeText(activity, R.string.str_play_delete_file_success, Toast.LENGTH_LONG).show();
					activity.clearCurrentUri();
					activity.setPlayerDisable();					
				}
			}
		}
		
		Logger.logEnd("PlaybackState_Pause", "onClick(DialogInterface)", true);
	}

	/**
	 * Configuration changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.logStart("PlaybackState_Pause", "onConfigurationChanged", true);
		
		ImageButton playPauseButton = (ImageButton) activity.findViewById(R.id.button_play_play_pause);
		if (null != playPauseButton) {
		    // The state is paused, so the button gets the play image, and the listener is set
		    // again on the view found after the change.
		    playPauseButton.setImageResource(R.drawable.play_button);
		    playPauseButton.setOnClickListener(activity);
		} else {
		    Logger.logError("PlaybackActivity", "onConfigurationChanged", "Error : PauseButton is null");
		}
		
		Logger.logEnd("PlaybackState_Pause", "onConfigurationChanged", true);
	}

	/**
	 * Prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logStart("PlaybackState_Pause", "onPrepared", true);
		
        // A prepare that finishes while paused resets the app rather than starting playback;
        // completion and recorder info below do the same.
        activity.resetApp();
        
		Logger.logEnd("PlaybackState_Pause", "onPrepared", true);
	}

	/**
	 * onError(MediaRecorder)
	 */
	@Override
	public void onRecorderError(MediaRecorder mr, int what, int extra) {
		// The order matters: reset first, then switch to state 0, and only then show the error
		// popup.
		Logger.logStart("PlaybackState_Pause", "onError(MediaRecorder)", true);

        // Release current player.
        activity.resetApp();

		// Change state to STATE_IDLE.
		activity.changeState(0);

		// Show error popup and reset state.
        activity.drawErrorPopup(R.string.str_uni_error_other);

		Logger.logEnd("PlaybackState_Pause", "onError(MediaRecorder)", true);
	}

	/**
	 * Click App button or Soft buttons.
	 */
	@Override
	public void onViewClick(View v) {
		Logger.logStart("PlaybackState_Pause", "onClick(View)", true);

		// Rew, play and ff share one guard. If storage is not mounted, the player is disabled and
		// dialog 2 is shown. If the file has changed, the player is disabled and a no-file warning
		// is drawn.
		switch (v.getId()) {
			case R.id.button_play_rew:
				if (true == activity.isExternalStorageMounted()) {
					if (true == activity.isFileUnchanged()) {
						activity.seekDefaultRewind();
					} else {
						activity.setPlayerDisable();
						activity.drawWarningPopup(R.string.str_uni_error_no_file);
					}
				} else {
					activity.setPlayerDisable();
					activity.showDialog(2);
				}
				break;
				
			case R.id.button_play_play_pause:
				if (true == activity.isExternalStorageMounted()) {
					if (true == activity.isFileUnchanged()) {
						// Resumes from the paused position without preparing the file again.
						activity.restartPlayer();
					} else {
						activity.setPlayerDisable();
						activity.drawWarningPopup(R.string.str_uni_error_no_file);
					}
				} else {
					activity.setPlayerDisable();
					activity.showDialog(2);
				}
				break;
				
			case R.id.button_play_ff:
				if (true == activity.isExternalStorageMounted()) {
					if (true == activity.isFileUnchanged()) {
						activity.seekDefaultFastForward();
					} else {
						activity.setPlayerDisable();
						activity.drawWarningPopup(R.string.str_uni_error_no_file);
					}
				} else {
					activity.setPlayerDisable();
					activity.showDialog(2);
				}
				break;
			
			// Each pair of soft-button ids leads to the same action.
			case R.id.softbutton01:
			case R.id.sfb_left:
				// Start Recorder app.
				activity.startRecorder();

				break;
				 
			case R.id.softbutton02:
			case R.id.sfb_right:
				// Start Contents manager.
				activity.startContentsManager();
				break;
			default:
				break;
		}
			
		Logger.logEnd("PlaybackState_Pause", "onClick(View)", true);
	}

	/**
	 * SeekBar state changed.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Logger.logStart("PlaybackState_Pause", "onProgressChanged", true);
		
		// Progress counts whole seconds, so progress 12 seeks to 12000 ms. fromUser is not
		// checked, so changes made in code also seek the player.
		int progressMsec = progress * 1000;
		
	    activity.seekPlayer(progressMsec);
		
		Logger.logEnd("PlaybackState_Pause", "onProgressChanged", true);
	}
	
	@Override
    public boolean onOptionsItemSelected(int itemId) {
		Logger.logStart("PlaybackState_Pause", "onOptionsItemSelected", true);
		
		// result stays true for every listed item and becomes false only for unknown ids. The
		// options menu is closed in both cases.
		boolean result = true;
		
		// クローズOptionsMenu
		activity.closeOptionsMenu();
		
		// OptionsMenu処理
		switch (itemId) {
		// OBEX送信
		case R.id.menu_play_send_obex:
		case R.id.menu_play_send_bluetooth:
        case R.id.menu_play_send_ic:
        case R.id.menu_play_send_obex_navi:
		case R.id.menu_play_send_bluetooth_navi:
        case R.id.menu_play_send_ic_navi:
            // The item id is passed on, so startActivityObex receives which send item was chosen.
            activity.startActivityObex(itemId);
			break;
		// Eメール送信
		case R.id.menu_play_e_mail:
		case R.id.menu_play_e_mail_navi:
			activity.startActivityEMail();
			break;
		// 削除ボタン
		case R.id.menu_play_delete:
		case R.id.menu_play_delete_navi:
		    activity.showDialog(0);
			break;
		// 詳細情報ボタン
		case R.id.menu_play_detail_info:
		    activity.showDialog(1);
			break;
		default:
			result = false;
			break;
		}
		Logger.logEnd("PlaybackState_Pause", "onOptionsItemSelected", true);
		return result;
	}

	/**
	 * Hardware key down.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logStart("PlaybackState_Pause", "onKeyDown", true);
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left and right reach the seek bar handler only while the bar has focus and is
			// enabled; otherwise the key is reported as unhandled.
			if (true == activity.getSeekBar().isFocused() &&
				true == activity.getSeekBar().isEnabled()) {
				result = activity.onKeyDownSeekBar(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_P:
			// Alt+P without Shift opens dialog 1, and only while the player is enabled.
			if (event.isAltPressed() && !event.isShiftPressed()) {
				if (true == activity.isPlayerEnable()) {
				    activity.showDialog(1);
					result = true;
				}
			}
			break;
		default:
			break;
		}

        Logger.logEndWithResult("PlaybackState_Pause", "onKeyDown", result, true);
		return result;
	}

	/**
	 * onError(MediaPlayer)
	 */
	@Override
	public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		Logger.logStart("PlaybackState_Pause", "onError(MediaPlayer)", true);
		boolean result = false;

		// Only MEDIA_ERROR_UNKNOWN is handled, and it returns true; any other code does nothing
		// and returns false.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			result = true;

	        // Release current player.
	        activity.resetApp();

			// Change state to STATE_IDLE.
			activity.changeState(0);

			// Show error popup and reset state.
	        activity.drawErrorPopup(R.string.str_uni_error_other);
			break;
			
		default:
			break;
		}

		Logger.logEndWithResult("PlaybackState_Pause", "onError(MediaPlayer)", result, true);
		return result;
	}

	/**
	 * Touch on button.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.logStart("PlaybackState_Pause", "onTouch", true);
		boolean result = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Releasing rew or ff ends a press-and-hold. If isContinuousFRNow reports that
			// a press was active, the skip ends and the player seeks to the seek bar's
			// second. The result is seekPlayer's return value.
			switch (v.getId()) {
			case R.id.button_play_rew:
			case R.id.button_play_ff:
				if (true == activity.isContinuousFRNow()) {
					int progressMsec = activity.getSeekBarProgress() * 1000;
					activity.endContinuousFR();
					result = activity.seekPlayer(progressMsec);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		
		Logger.logEndWithResult("PlaybackState_Pause", "onTouch", result, true);
		return result;
	}

	@Override
	protected void onPause() {
		Logger.logStart("PlaybackState_Pause", "onPause", true);

		// This is the same end-of-hold step as in onTouch, so pausing mid-hold still lands the
		// player on the seek bar position.
		if (true == activity.isContinuousFRNow()) {
			activity.endContinuousFR();
			int progressMsec = activity.getSeekBarProgress() * 1000;
			activity.seekPlayer(progressMsec);
		}
        
		Logger.logEnd("PlaybackState_Pause", "onPause", true);
	}

	/**
	 * Playback completion.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logStart("PlaybackState_Pause", "onCompletion", true);
		
		activity.resetApp();
		
		Logger.logEnd("PlaybackState_Pause", "onCompletion", true);
	}

	/**
	 * onInfo(MediaRecorder)
	 */
	@Override
	public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
		Logger.logStart("PlaybackState_Pause", "onInfo(MediaRecorder)", true);
		
	    activity.resetApp();

		Logger.logEnd("PlaybackState_Pause", "onInfo(MediaRecorder)", true);
	}

	/**
	 * Hardware button up
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.logStart("PlaybackState_Pause", "onKeyUp", true);
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			 // Releasing Enter or the D-pad centre ends a hold the same way a touch release does.
			 if (true == activity.isContinuousFRNow()) {
				Logger.logDebug("PlaybackState_Pause", "onKeyUp", "EndContinuousFR process");
				activity.endContinuousFR();
				int progressMsec = activity.getSeekBarProgress() * 1000;
				result = activity.seekPlayer(progressMsec);
			}
			break;

		default:
			break;
		}

		Logger.logEndWithResult("PlaybackState_Pause", "onKeyUp", result, true);
		return result;
	}

	/**
	 * onInfo(MediaPlayer)
	 */
	@Override
	public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
		Logger.logStart("PlaybackState_Pause", "onInfo(MediaPlayer)", true);
		boolean result = false;

		// Both handled info codes reset the app and return true; any other code returns false and
		// does nothing.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
	        activity.resetApp();
	        result = true;
			break;

		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	        activity.resetApp();
        	result = true;
			break;
			
		default:
			break;
		}

		Logger.logEndWithResult("PlaybackState_Pause", "onInfo(MediaPlayer)", result, true);
		return result;
	}

	/**
	 * Long click on button.
	 */
	@Override
	public boolean onViewLongClick(View v) {
		Logger.logStart("PlaybackState_Pause", "onLongClick(View)", true);
		boolean result = false;
		
		// A long press on rew starts a continuous rewind, a long press on ff a continuous
		// fast-forward, and both consume the event.
		switch (v.getId()) {
		case R.id.button_play_rew:
		    activity.startContinuousRewind();
			result = true;
			break;
		case R.id.button_play_ff:
		    activity.startContinuousFF();
			result = true;
			break;
		default:
			break;
		}

		Logger.logEndWithResult("PlaybackState_Pause", "onLongClick(View)", result, true);
		return result;
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		Logger.logStart("PlaybackState_Pause", "onDestroy", true);

		activity.releaseApp();
		
		Logger.logEnd("PlaybackState_Pause", "onDestroy", true);
	}

	/**
	 * onSeekComplete
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Logger.logStart("PlaybackState_Pause", "onSeekComplete", true);

		// check null.
		if (null != mp) {
			// The display follows the position the player reports after the seek, which can differ
			// from the requested target.
			activity.updatePlaybackDisplay(mp.getCurrentPosition());
		}
		
		Logger.logEnd("PlaybackState_Pause", "onSeekComplete", true);
	}

	@Override
	public int getStateId() {
		return 2;
	}
	
	@Override
	protected void onStartState() {
		// Entering the paused state enables both soft buttons and sets the activity as their click
		// listener on the main content view.
		Logger.logStart("PlaybackState_Pause", "setSoftButtonState", true);

		// ソフトボタン状態を設定
		activity.setSoftButtonEnabled(R.id.softbutton01, true);
		activity.setSoftButtonEnabled(R.id.softbutton02, true);

		// ソフトボタンのイベントリスナー設定
		activity.setSoftButtonClickListener(activity, activity.getMainContentView());
		
		Logger.logEnd("PlaybackState_Pause", "setSoftButtonState", true);
	}
}
