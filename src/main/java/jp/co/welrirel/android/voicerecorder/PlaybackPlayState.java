/*
 * Reacts to user input, system broadcasts and media callbacks while a recording is playing,
 * passing each event on to the PlaybackActivity it is built with. The handlers only choose which
 * activity operations to run. The player, seek bar and soft buttons all live in the activity, so
 * this object holds nothing but that reference. Storage, player and recorder failures tear down
 * playback and call changeState(0), where 0 is the id PlaybackStopState reports. Transport buttons
 * first check that storage is mounted and the file is unchanged. Seek bar values are seconds and
 * are multiplied by 1000 before they reach the player as milliseconds.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

/**
 * 再生中の状態
 */
public class PlaybackPlayState extends RecordState {

    /** アクティビティ */
    private PlaybackActivity activity;

	/**
	 * コンストラクタ
	 */
	public PlaybackPlayState(PlaybackActivity activity) {
        // The same string is used as the log tag in every method below.
        super("PlaybackState_Play");
        
        Logger.logStart("PlaybackState_Play", "PlaybackState_Play", true);
        // Every handler dereferences this reference without a null check, so the constructor must
        // be given a non-null activity.
        this.activity = activity;
        Logger.logEnd("PlaybackState_Play", "PlaybackState_Play", true);
 	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog while playing gets the same response as clicking one of its buttons:
        // resetApp.
        Logger.logStart("PlaybackState_Play", "onCancel", true);
        
        activity.resetApp();
        
        Logger.logEnd("PlaybackState_Play", "onCancel", true);
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored; any click in this state ends in resetApp.
        Logger.logStart("PlaybackState_Play", "onClick(DialogInterface)", true);
        
        activity.resetApp();
        
        Logger.logEnd("PlaybackState_Play", "onClick(DialogInterface)", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logStart("PlaybackState_Play", "onReceive", true);
        
        // A null intent is only logged, and nothing else happens.
        if (null == intent) {
            Logger.logError("PlaybackState_Play", "onReceive",
                            "Error : intent is null");
            
        } else {
            String action = intent.getAction();
            Logger.logVerbose("PlaybackState_Play", "onReceive", "action=" + action,
                              true);
            // Low battery releases both the app and the player but leaves the current state
            // unchanged, unlike the storage cases below.
            if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                Logger.logDebug("PlaybackState_Play", "onReceive", "Low battery");
                activity.releaseApp();
                activity.releasePlayer();
            } else {
                Logger.logDebug("PlaybackState_Play", "onReceive", "SD card state changed");
                // Every other action is treated as a storage change, handled only when the current
                // content is on the SD card.
    			if (activity.isCurrentContentFromSd()) {
    	            // Bad removal also releases the player and disables the controls before
    	            // switching to state 0. An orderly unmount, or sharing the storage over USB,
    	            // only releases the app before the switch.
    	            if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                        activity.releaseApp();
                        activity.releasePlayer();
                        activity.setPlayerDisable();
                        activity.changeState(0);
    	            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
    	            		|| action.equals(Intent.ACTION_MEDIA_SHARED)) {
                        activity.releaseApp();
                        activity.changeState(0);
    	            }
    			} else {
                    Logger.logError("PlaybackState_Play", "onReceive",
                                    "Error : action is unknown : " + action);
    			}
            }
            Logger.logEnd("PlaybackState_Play", "onReceive", true);
        }

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logStart("PlaybackState_Play", "onConfigurationChanged", true);

        // After a configuration change the play/pause button is fetched again and given the pause
        // icon and the click listener, because in this state the button pauses. PlaybackStopState
        // does the same with the play icon.
        ImageButton btn =
                (ImageButton) activity.findViewById(R.id.button_play_play_pause);
        if (null != btn) {
            btn.setImageResource(R.drawable.pause_button);
            btn.setOnClickListener(activity);
        } else {
            Logger.logError("PlaybackActivity", "onConfigurationChanged",
                            "Error : PauseButton is null");
        }

        Logger.logEnd("PlaybackState_Play", "onConfigurationChanged", true);
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Play", "onPrepared", true);
        
        // A prepare completion that arrives in this state resets the activity instead of starting
        // playback.
        activity.resetApp();
        
        Logger.logEnd("PlaybackState_Play", "onPrepared", true);
    }

    @Override
    public void onRecorderError(MediaRecorder mr, int what, int extra) {
        Logger.logStart("PlaybackState_Play", "onError(MediaRecorder)", true);
        
        // The order is reset, then the switch to state 0, then the error popup.
        activity.resetApp();
        
        // 待受状態へ遷移
        activity.changeState(0);
        
        // エラーダイアログを表示
        activity.drawErrorPopup(R.string.str_uni_error_other);
        
        Logger.logEnd("PlaybackState_Play", "onError(MediaRecorder)", true);
    }
    
    @Override
    public void onViewClick(View v) {
        Logger.logStart("PlaybackState_Play", "onClick(View)", true);

        // Each transport button uses the same guard. Unmounted storage disables the player and
        // shows dialog 2. A file that no longer matches disables the player and shows a warning.
        // Only when both checks pass does the action run.
        switch (v.getId()) {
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
            case R.id.button_play_play_pause:
                if (activity.isExternalStorageMounted()) {
                    if (activity.isFileUnchanged()) {
                        // In this state play/pause only pauses; this method does not call
                        // changeState here.
                        activity.pausePlayer();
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
            // Each soft button and its sfb_ twin share one handler: left starts the recorder,
            // right opens the contents manager. Neither checks storage first.
            case R.id.softbutton01:
            case R.id.sfb_left:
                activity.startRecorder();
                break;
            case R.id.softbutton02:
            case R.id.sfb_right:
                activity.startContentsManager();
                break;
        }

        Logger.logEnd("PlaybackState_Play", "onClick(View)", true);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.logStart("PlaybackState_Play", "onStartTrackingTouch", true);
        
        // Playback pauses while the thumb is dragged. onStopTrackingTouch later seeks to the final
        // position.
        activity.pausePlayerForSeek();
        
        Logger.logEnd("PlaybackState_Play", "onStartTrackingTouch", true);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        Logger.logStart("PlaybackState_Play", "onProgressChanged", true);
        // Only changes made by the user are handled; progress set from code is ignored here.
        if (fromUser && null != seekBar) {
            
            // 秒をミリ秒に変換
            progress *= 1000;
            
            // If the bar has focus, the player seeks at once. Otherwise only the time display
            // follows, and the seek waits for onStopTrackingTouch. Example: progress 42 becomes
            // 42000 ms.
            if (seekBar.isFocused()) {
                activity.seekPlayer(progress);
            } else {
                activity.updatePlaybackDisplay(progress);
            }
        }
        Logger.logEnd("PlaybackState_Play", "onProgressChanged", true);
    }
    
    @Override
    public boolean onOptionsItemSelected(int item) {
        Logger.logStart("PlaybackState_Play", "onOptionsItemSelected", true);
        
        boolean ret = true;
        // Returns true only for the delete items. The send items only pause. Delete pauses and
        // then opens dialog 0. Any other id resets the activity and returns false.
        switch (item) {
            // メール添付 OBEX Bluetooth ICタグ
            case R.id.menu_play_send:
            case R.id.menu_play_send_navi:
                activity.pausePlayer();
                ret = false;
                break;
            case R.id.menu_play_delete:
            case R.id.menu_play_delete_navi:
                activity.pausePlayer();
                activity.showDialog(0);
                break;
            default:
                activity.resetApp();
                ret = false;
                break;
        }
        
        Logger.logEndWithResult("PlaybackState_Play", "onOptionsItemSelected", false,
                                true);
        
        return ret;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.logStart("PlaybackState_Play", "onKeyDown", true);
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_P:
                // Alt+P without Shift pauses and then opens dialog 1, and returns true to consume
                // the key. Other P combinations are not consumed.
                if (event.isAltPressed() && (!event.isShiftPressed())) {
                    activity.pausePlayer();
                    activity.showDialog(1);
                    ret = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right go to the seek bar handler only when the bar has focus and is
                // enabled. Otherwise false is returned and the key is left unhandled.
                if (activity.getSeekBar().isFocused()
                        && activity.getSeekBar().isEnabled()) {
                     ret = activity.onKeyDownSeekBar(keyCode, event);
                } 
                break;
            default:
                break;
        }
        
        Logger.logEndWithResult("PlaybackState_Play", "onKeyDown", ret, true);
        return ret;
    }

    @Override
    public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        Logger.logStart("PlaybackState_Play", "onError(MediaPlayer)", true);
        boolean ret = false;
        switch (what) {
            // Only MEDIA_ERROR_UNKNOWN gets a response: release, switch to state 0, then the error
            // popup. ret is false for every code, which reports the error to MediaPlayer as
            // unhandled, and MediaPlayer then fires its completion callback.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                activity.releaseApp();
                activity.changeState(0);
                activity.drawErrorPopup(R.string.str_uni_error_other);
                ret = false;
                break;
            default:
                ret = false;
                break;
        }
        Logger.logEndWithResult("PlaybackState_Play", "onError(MediaPlayer)", ret,
                                true);
        return ret;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logStart("PlaybackState_Play", "onPrepareOptionsMenu", true);

        // Opening the options menu always pauses playback first, and the method always returns
        // false.
        activity.pausePlayer();
        
        boolean ret = false;
        Logger.logEndWithResult("PlaybackState_Play", "onPrepareOptionsMenu", ret,
                                true);
        return ret;         
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Logger.logStart("PlaybackState_Play", "onTouch", true);
        boolean ret = false;
        
        int event_act = event.getAction();
        // Only finger-up events matter, and only on rewind and fast-forward. When
        // isContinuousFRNow() reports true, the continuous skip ends and the player
        // seeks to the bar position.
        if (MotionEvent.ACTION_UP == event_act
                || MotionEvent.ACTION_POINTER_UP == event_act) {
            switch (v.getId()) {
                case R.id.button_play_rew:
                case R.id.button_play_ff:
                    if (activity.isContinuousFRNow()) {
                        activity.endContinuousFR();
                        // Seek bar units are seconds, so a progress of 75 seeks to 75000 ms.
                        int progressMsec = activity.getSeekBarProgress() * 1000;
                        ret = activity.seekPlayer(progressMsec);
                    }
                    break;
            }
        }
        Logger.logEndWithResult("PlaybackState_Play", "onTouch", ret, true);
        return ret;
    }
    
    @Override
    protected void onPause() {
        Logger.logStart("PlaybackState_Play", "onPause", true);
        
        // Going to the background always pauses. If a seek-button press was still active, this
        // also switches to state 2 and applies the pending seek, the same as the release path in
        // onTouch.
        activity.pausePlayer();
        if (activity.isContinuousFRNow()) {
            activity.changeState(2);
            activity.endContinuousFR();
            int progressMsec = activity.getSeekBarProgress() * 1000;
            activity.seekPlayer(progressMsec);
        }
        
        Logger.logEnd("PlaybackState_Play", "onPause", true);
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Play", "onCompletion", true);
        
        // End of playback calls standbyPlayer; no state change is made here.
        activity.standbyPlayer();
        
        Logger.logEnd("PlaybackState_Play", "onCompletion", true);
    }
    
    @Override
    public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        Logger.logStart("PlaybackState_Play", "onInfo(MediaRecorder)", true);
        
        // Recorder info received while playing is answered with a reset.
        activity.resetApp();
        
        Logger.logEnd("PlaybackState_Play", "onInfo(MediaRecorder)", true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.logStart("PlaybackState_Play", "onStopTrackingTouch", true);
        
        if (null != seekBar) {
            
            // Progress is in seconds: at 12, the player seeks to 12000 ms.
            int nowMilliSec = seekBar.getProgress() * 1000;
            Logger.logDebug("PlaybackState_Play", "onStopTrackingTouch",
                            "nowMilliSec : " + String.valueOf(nowMilliSec));
            activity.seekPlayer(nowMilliSec);
        }
        
        Logger.logEnd("PlaybackState_Play", "onStopTrackingTouch", true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.logStart("PlaybackState_Play", "onKeyUp", true);
        boolean ret = false;
        switch(keyCode) {

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            // Enter or D-pad center ends a continuous fast-forward or rewind. This is the key
            // counterpart of the touch release in onTouch, and it returns the result of the seek.
            if (activity.isContinuousFRNow()) {
                Logger.logDebug("PlaybackState_Play", "onKeyUp", "EndContinuousFR process");
                activity.endContinuousFR();
                int progressMsec = activity.getSeekBarProgress() * 1000;
                ret = activity.seekPlayer(progressMsec);
            }
            break;
        default:
            break;
        }
                        
        Logger.logEndWithResult("PlaybackState_Play", "onKeyUp", ret, true);
        return ret;
    }

    @Override
    public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        Logger.logStart("PlaybackState_Play", "onInfo(MediaPlayer)", true);
        boolean ret = false;
        switch (what) {
            // Unknown info and not-seekable both pause, switch to state 2 and show a warning. ret
            // stays false in every branch.
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                activity.pausePlayer();
                activity.changeState(2);
                activity.drawWarningPopup(R.string.str_uni_error_other);
                break;
            default:
                ret = false;
                break;
        }
        Logger.logEndWithResult("PlaybackState_Play", "onInfo(MediaPlayer)", ret,
                                true);
        return ret;
    }
    
    @Override
    public boolean onViewLongClick(View v) {
        Logger.logStart("PlaybackState_Play", "onLongClick(View)", true);
        
        boolean ret = false;
        // A long press pauses for seeking and starts the continuous skip: rewind through
        // startContinuousRewind, fast-forward through startContinuousFF. Returning true
        // consumes the long press, so no click follows.
        switch (v.getId()) {
            case R.id.button_play_rew:
                activity.pausePlayerForSeek();
                activity.startContinuousRewind();
                ret = true;
                break;
            case R.id.button_play_ff:
                activity.pausePlayerForSeek();
                activity.startContinuousFF();
                ret = true;
                break;
        }
        
        Logger.logEndWithResult("PlaybackState_Play", "onLongClick(View)", ret,
                                true);
        return ret;
    }
    
    @Override
    protected void onDestroy() {
        Logger.logStart("PlaybackState_Play", "onDestroy", true);
        activity.releaseApp();
        Logger.logEnd("PlaybackState_Play", "onDestroy", true);
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.logStart("PlaybackState_Play", "onSeekComplete", true);
        // The call also clears the press state. While a continuous seek was active, the player is
        // not restarted. Otherwise the display is set to the player's actual position and playback
        // resumes.
        if (!activity.isContinuousFRNow()) {
            if (null != mp) {
                int nowMilliSec = mp.getCurrentPosition();
                activity.updatePlaybackDisplay(nowMilliSec);
            }
            activity.restartPlayer();
        }
        Logger.logEnd("PlaybackState_Play", "onSeekComplete", true);
    }
    
    @Override
    public int getStateId() {
        // Id 1 marks the playing state; PlaybackStopState reports 0.
        return 1;
    }
    
    @Override
    protected void onStartState() {
        Logger.logStart("PlaybackState_Play", "setSoftButtonState", true);
        
        // Entering this state enables both soft buttons and sets their click listener again
        // on the main content view.
        activity.setSoftButtonEnabled(R.id.softbutton01, true);
        activity.setSoftButtonEnabled(R.id.softbutton02, true);
        activity.setSoftButtonClickListener(
                activity, activity.getMainContentView());
        
        Logger.logEnd("PlaybackState_Play", "setSoftButtonState", true);
    }

}
