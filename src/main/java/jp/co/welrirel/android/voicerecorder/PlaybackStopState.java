/*
 * Handles user input, broadcasts and media callbacks while playback is stopped, passing all of the
 * work to the PlaybackActivity it is built with. This state can begin playback. A play press, or a
 * file picked in the contents manager, releases the player, prepares it and starts it only if
 * preparation succeeds. The send, mail, delete and details menu items act here. Storage and player
 * failures release or reset the activity, and a failed pick calls changeState(0). Seek bar values
 * are seconds, converted to milliseconds for seekPlayer, and moving the bar switches to state 2.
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
 * 停止中の状態
 */
public class PlaybackStopState extends RecordState {

    /** アクティビティ */
    private PlaybackActivity activity;

	/**
	 * コンストラクタ
	 */
	public PlaybackStopState(PlaybackActivity activity) {
        super("PlaybackState_Stop");
        
        Logger.logStart("PlaybackState_Stop", "PlaybackState_Stop", true);
        // Every handler dereferences this reference without a null check, so it must be non-null.
        this.activity = activity;
        Logger.logEnd("PlaybackState_Stop", "PlaybackState_Stop", true);
 	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logStart("PlaybackState_Stop", "onActivityResult", true);
        boolean ret = true;
        // Only request code 5, the contents manager result, is handled. Any other code does
        // nothing at all, and the pending-dialog flag is left as it is.
        switch (requestCode) {
            case 5:
                // ret tracks success. An OK result with an absolute URI loads and plays that URI.
                // A cancel counts as success. A missing intent, a missing or relative URI, or any
                // other result code counts as failure.
                if (Activity.RESULT_OK == resultCode) {
                    if (null == data) {
                        Logger.logError("PlaybackState_Pause", "onActivityResult",
                                        "Error : Intent is null");
                        ret = false;
                    } else {
                        Uri uri = data.getData();
                        if (null == uri) {
                            Logger.logError("PlaybackState_Stop", "onActivityResult",
                                            "Error : URI is null");
                            ret = false;
                        } else if (!uri.isAbsolute()) {
                            Logger.logError("PlaybackState_Stop", "onActivityResult",
                                            "Error : URI isn't absolutely");
                            Logger.logDebug("PlaybackState_Stop", "onActivityResult",
                                            "URI : " + uri.toString());
                            ret = false;
                        } else {
                            Logger.logDebug("PlaybackState_Stop", "onActivityResult",
                                            "URI : " + uri.toString());

                            // The new URI is set and its metadata read again before the old
                            // player is released and a new one prepared. startPlayer runs only
                            // when preparePlayer() returns true. A false result stays in ret and
                            // leads to changeState(0) below.
                            activity.setCurrentContentUri(uri);
                            activity.analyzeUri();
                            activity.releasePlayer();
                            ret = activity.preparePlayer();
                            if (true == ret) {
                                activity.startPlayer();
                            }
                        }
                    }
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    Logger.logDebug("PlaybackState_Stop", "onActivityResult",
                                    "ContentsManager canceled");
                    ret = true;
                } else {
                    Logger.logError("PlaybackState_Stop", "onActivityResult",
                                    "Error : ContentsManager");
                    ret = false;
                }
                
                // Every failure path above ends here in state 0. Success and cancel keep the
                // current state.
                if (!ret) {
                    activity.changeState(0);
                }
                // The pending-dialog flag is cleared for every outcome of request 5.
                activity.setDialogPending(false);
                break;
            default:
                // nothing to do.
                break;
        }
        
        Logger.logEnd("PlaybackState_Stop", "onActivityResult", true);
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        Logger.logStart("PlaybackState_Stop", "onClick(DialogInterface)", true);
        // Only the positive button of the activity's deleteDialog acts; other dialogs and buttons
        // are ignored. After a successful delete, the current URI is cleared and the player
        // disabled. A failed delete only shows a toast.
        if (dialog.equals(activity.deleteDialog)
                && DialogInterface.BUTTON_POSITIVE == which) {
            if (!activity.deleteFile()) {
                Toast.makeText(activity, R.string.str_play_delete_file_error, 
                                Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.str_play_delete_file_success, 
                						Toast.LENGTH_LONG).show();
                activity.clearCurrentUri();
                activity.setPlayerDisable();
            }
        }
        Logger.logEnd("PlaybackState_Stop", "onClick(DialogInterface)", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logStart("PlaybackState_Stop", "onReceive", true);
        
        if (null == intent) {
            Logger.logError("PlaybackState_Stop", "onReceive",
                            "Error : intent is null");
            
        } else {
            String action = intent.getAction();
            Logger.logVerbose("PlaybackState_Stop", "onReceive", "action=" + action,
                              true);
            // As in the playing state, low battery releases the app and the player without a state
            // change.
            if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                Logger.logDebug("PlaybackState_Stop", "onReceive", "Low battery");
                activity.releaseApp();
                activity.releasePlayer();
            } else {
                Logger.logDebug("PlaybackState_Stop", "onReceive", "SD card state changed");
                // No storage event changes state here. Bad removal releases everything and
                // disables the player. Unmount or share only closes the open windows. When
                // the content is not on the SD card, nothing more is done.
    			if (activity.isCurrentContentFromSd()) {
    	            if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
    					activity.forceCloseAllWindow();
                        activity.releaseApp();
                        activity.releasePlayer();
                        activity.setPlayerDisable();
    	            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
    	            		|| action.equals(Intent.ACTION_MEDIA_SHARED)) {
    					activity.forceCloseAllWindow();
    	            } else {
                        Logger.logError("PlaybackState_Stop", "onReceive",
                                        "Error : action is unknown : " + action);
    	            }
    			}
            }
            Logger.logEnd("PlaybackState_Stop", "onReceive", true);
        }

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logStart("PlaybackState_Stop", "onConfigurationChanged", true);

        // The button gets the play icon, because in this state it starts playback.
        ImageButton btn =
                (ImageButton) activity.findViewById(R.id.button_play_play_pause);
        if (null != btn) {
            btn.setImageResource(R.drawable.play_button);
            btn.setOnClickListener(activity);
        } else {
            Logger.logError("PlaybackActivity", "onConfigurationChanged",
                            "Error : PauseButton is null");
        }

        Logger.logEnd("PlaybackState_Stop", "onConfigurationChanged", true);
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Stop", "onPrepared", true);
        
        // A prepare callback resets the activity. The play paths in this class start the player
        // themselves once preparePlayer() returns true.
        activity.resetApp();
        
        Logger.logEnd("PlaybackState_Stop", "onPrepared", true);
    }

    @Override
    public void onRecorderError(MediaRecorder mr, int what, int extra) {
        Logger.logStart("PlaybackState_Stop", "onError(MediaRecorder)", true);
        
        // Unlike in the playing state, a recorder error resets and shows the popup without a state
        // change.
        activity.resetApp();
        
        // エラーダイアログを表示
        activity.drawErrorPopup(R.string.str_uni_error_other);
        
        Logger.logEnd("PlaybackState_Stop", "onError(MediaRecorder)", true);
    }
    
    @Override
    public void onViewClick(View v) {
        Logger.logStart("PlaybackState_Stop", "onClick(View)", true);

        switch (v.getId()) {
            // Same guard as in the playing state. Unmounted storage disables the player and shows
            // dialog 2. A changed file disables the player and shows a warning. Otherwise the
            // rewind seek runs.
            case R.id.button_play_rew:
                if (activity.isExternalStorageMounted()) {
                    if (activity.isFileUnchanged()) {
                        activity.seekDefaultRewind();
                    } else {
                        activity.setPlayerDisable();
                        activity.drawWarningPopup(
                                R.string.str_uni_error_no_file);
                    }
                } else {
                    activity.setPlayerDisable();
                    activity.showDialog(2);
                }
                break;
            // Play always starts from a fresh player: release, then prepare, then start only if
            // preparation succeeded. If it fails, nothing more is done here.
            case R.id.button_play_play_pause:
                if (activity.isExternalStorageMounted()) {
                    if (activity.isFileUnchanged()) {
                        activity.releasePlayer();
                        if (activity.preparePlayer()) {
                            activity.startPlayer();
                        }
                    } else {
                        activity.setPlayerDisable();
                        activity.drawWarningPopup(
                                R.string.str_uni_error_no_file);
                    }
                } else {
                    activity.setPlayerDisable();
                    activity.showDialog(2);
                }
                break;
            case R.id.button_play_ff:
                if (activity.isExternalStorageMounted()) {
                    if (activity.isFileUnchanged()) {
                        activity.seekDefaultFastForward();
                    } else {
                        activity.setPlayerDisable();
                        activity.drawWarningPopup(
                                R.string.str_uni_error_no_file);
                    }
                } else {
                    activity.setPlayerDisable();
                    activity.showDialog(2);
                }
                break;
            case R.id.softbutton01:
            case R.id.sfb_left:
                activity.startRecorder();
                break;
            case R.id.softbutton02:
            case R.id.sfb_right:
                activity.startContentsManager();
                break;
        }
        
        Logger.logEnd("PlaybackState_Stop", "onClick(View)", true);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        Logger.logStart("PlaybackState_Stop", "onProgressChanged", true);

        // Runs for every change, including ones set from code, since fromUser is not checked. It
        // seeks to progress × 1000 (30 → 30000 ms) and then switches to state 2.
        activity.seekPlayer(progress * 1000);
        activity.changeState(2);
        
        Logger.logEnd("PlaybackState_Stop", "onProgressChanged", true);
    }
    
    @Override
    public boolean onOptionsItemSelected(int item) {
    	// ret becomes true only for the items listed in the switch. The options menu is closed
    	// before any item runs.
    	boolean ret = false;

        Logger.logStart("PlaybackState_Stop", "onOptionsItemSelected", true);
        
        activity.closeOptionsMenu();
        switch (item) {
            // メール添付 OBEX Bluetooth ICタグ
            case R.id.menu_play_send_obex:
            case R.id.menu_play_send_bluetooth:
            case R.id.menu_play_send_ic:
            case R.id.menu_play_send_obex_navi:
            case R.id.menu_play_send_bluetooth_navi:
            case R.id.menu_play_send_ic_navi:
                activity.startActivityObex(item);
                ret = true;
                break;
            case R.id.menu_play_e_mail:
            case R.id.menu_play_e_mail_navi:
                activity.startActivityEMail();
                ret = true;
                break;
            case R.id.menu_play_delete:
            case R.id.menu_play_delete_navi:
                // Delete opens dialog 0, the same dialog the playing state opens for delete.
                // Detail info opens dialog 1.
                activity.showDialog(0);
                ret = true;
                break;
            case R.id.menu_play_detail_info:
                activity.showDialog(1);
                ret = true;
                break;
        }
        Logger.logEndWithResult("PlaybackState_Stop", "onOptionsItemSelected", ret,
                                true);
        return ret;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Logger.logStart("PlaybackState_Stop", "onKeyDown", true);
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_P:
                // Alt+P without Shift opens dialog 1 only while isPlayerEnable() is true, for
                // example not after a delete has disabled the player.
                if (event.isAltPressed() && (!event.isShiftPressed())) {
                    if (true == activity.isPlayerEnable()) {
                        activity.showDialog(1);
                        ret = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right reach the seek bar handler only when the bar is both focused and
                // enabled.
                if (activity.getSeekBar().isFocused()
                        && activity.getSeekBar().isEnabled()) {
                     ret = activity.onKeyDownSeekBar(keyCode, event);
                }
                break;
            default:
                break;
        }
        
        Logger.logEndWithResult("PlaybackState_Stop", "onKeyDown", ret, true);
        return ret;
    }

    @Override
    public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        Logger.logStart("PlaybackState_Stop", "onError(MediaPlayer)", true);
        boolean ret = false;
        switch (what) {
	        // Only MEDIA_ERROR_UNKNOWN is handled (reset plus error popup), and it returns true to
	        // mark the error as handled. Other codes return false.
	        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	            activity.resetApp();
	            activity.drawErrorPopup(R.string.str_uni_error_other);
	            ret = true;
	        	break;
        }

        Logger.logEnd("PlaybackState_Stop", "onError(MediaPlayer)", true);
        return ret;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.logStart("PlaybackState_Stop", "onTouch", true);
        boolean ret = false;
        
        int event_act = event.getAction();
        // On finger-up from rewind or fast-forward, an active press is ended. Here the progress is
        // read before the content is shown again. The result of the seek is returned.
        if (MotionEvent.ACTION_UP == event_act
                || MotionEvent.ACTION_POINTER_UP == event_act) {
            switch (v.getId()) {
                case R.id.button_play_rew:
                case R.id.button_play_ff:
                    if (activity.isContinuousFRNow()) {
                        int progressMsec = activity.getSeekBarProgress() * 1000;
                        activity.endContinuousFR();
                        ret = activity.seekPlayer(progressMsec);
                    }
                    break;
            }
        }
        Logger.logEndWithResult("PlaybackState_Stop", "onTouch", ret, true);
        return ret;
    }
    
    @Override
    protected void onPause() {
        Logger.logStart("PlaybackState_Stop", "onPause", true);

        // With nothing playing there is no pause here. Only an active seek-button press is ended
        // and its position applied, with no state change.
        if (activity.isContinuousFRNow()) {
            activity.endContinuousFR();
            int progressMsec = activity.getSeekBarProgress() * 1000;
            activity.seekPlayer(progressMsec);
        }

        Logger.logEnd("PlaybackState_Stop", "onPause", true);
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Stop", "onCompletion", true);
        // A completion callback in this state resets the activity.
        activity.resetApp();
        Logger.logEnd("PlaybackState_Stop", "onCompletion", true);
    }
    
    @Override
    public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        Logger.logStart("PlaybackState_Stop", "onInfo(MediaRecorder)", true);
        // Recorder info received while stopped is answered with a reset.
        activity.resetApp();
        Logger.logEnd("PlaybackState_Stop", "onInfo(MediaRecorder)", true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.logStart("PlaybackState_Stop", "onKeyUp", true);
        boolean ret = false;
        switch(keyCode) {
        	case KeyEvent.KEYCODE_ENTER:
        	case KeyEvent.KEYCODE_DPAD_CENTER:
                // Enter or D-pad center ends a continuous seek started from the keyboard. It seeks
                // to the bar position in milliseconds and returns the result of the seek.
                if (activity.isContinuousFRNow()) {
                    Logger.logDebug("PlaybackState_Pause", "onKeyUp",
                                    "EndContinuousFR process");
                    activity.endContinuousFR();
                    int progressMsec = activity.getSeekBarProgress() * 1000;
                    ret = activity.seekPlayer(progressMsec);
                }
        		break;
        	default:
        		break;
        }
        Logger.logEndWithResult("PlaybackState_Stop", "onKeyUp", ret, true);
        return ret;
    }

    @Override
    public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        Logger.logStart("PlaybackState_Stop", "onInfo(MediaPlayer)", true);
        boolean ret = false;
        switch (what) {
            // Unknown info and not-seekable reset the activity and return true, with no state
            // change or popup.
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                activity.resetApp();
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        Logger.logEnd("PlaybackState_Stop", "onInfo(MediaPlayer)", true);
        return ret;
    }
    
    @Override
    public boolean onViewLongClick(View v) {
        Logger.logStart("PlaybackState_Stop", "onLongClick(View)", true);
        boolean ret = false;
        switch (v.getId()) {
            // Unlike in the playing state, the long press calls no pausePlayerForSeek before the
            // continuous skip starts. Returning true keeps a click from following.
            case R.id.button_play_rew:
                activity.startContinuousRewind();
                ret = true;
                break;
            case R.id.button_play_ff:
                activity.startContinuousFF();
                ret = true;
                break;
        }
        Logger.logEndWithResult("PlaybackState_Stop", "onLongClick(View)", ret,
                                true);
        return ret;
    }
        
    @Override
    protected void onDestroy() {
        Logger.logStart("PlaybackState_Stop", "onDestroy", true);
        activity.releaseApp();
        Logger.logEnd("PlaybackState_Stop", "onDestroy", true);
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Stop", "onSeekComplete", true);
        
        // The display is updated to the player's actual position. This state never restarts the
        // player after a seek.
        if (null != mp) {
            int nowMilliSec = mp.getCurrentPosition();
            activity.updatePlaybackDisplay(nowMilliSec);
        }
        
        Logger.logEnd("PlaybackState_Stop", "onSeekComplete", true);
    }
    
    @Override
    public int getStateId() {
        // Id 0 is the value the states pass to changeState(0) on errors and failed picks.
        return 0;
    }
    
    @Override
    protected void onStartState() {
        Logger.logStart("PlaybackState_Stop", "setSoftButtonState", true);

        // Entering this state enables both soft buttons and sets their click listener again
        // across the main content view.
        activity.setSoftButtonEnabled(R.id.softbutton01, true);
        activity.setSoftButtonEnabled(R.id.softbutton02, true);
        activity.setSoftButtonClickListener(
                activity, activity.getMainContentView());
        
        Logger.logEnd("PlaybackState_Stop", "setSoftButtonState", true);
    }

}
