/*
 * Handles RecordActivity's events while audio is being recorded, as state id 1. The record button
 * and key presses end the recording, either with the end sound or without a scan, and recorder
 * info callbacks stop it when the file size or duration limit is reached. After the end sound
 * finishes, onForcedSoundCompletion decides whether to start the media scan, return to state 0 or
 * discard the file when less than 1 s was recorded. Pausing stops the recording at once, and the
 * pause flag tells later callbacks that the activity is in the background.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

/**
 * RecordState_Recording Class.
 */
public class RecordingState extends RecordState {

    /** RecordActivity. */
    RecordActivity activity;

    /**
     * Constructor.
     * @param activity RecordActivity
     */
    public RecordingState(RecordActivity activity) {
        // Only stores the activity; DelayedStopHandler reaches it through this package-private
        // field.
        super("RecordState_Recording");

        /* Log */
        Logger.logStart("RecordState_Recording", "RecordState_Recording",
                true);

        /* Copy refarence */
        this.activity = activity;

        /* Log */
        Logger.logEnd("RecordState_Recording", "RecordState_Recording", true);

    }

    /**
     * Low battery stops the recording normally with the end sound and skips the soft button
     * refresh, because that refresh sits in the else branch. Every other action, including
     * unmount, refreshes the soft buttons. getAction must not be null, as equals is called on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onReceive", true);

        /* Get action type */
        String strAction = intent.getAction();

        /* BATTERY LOW */
        if (strAction.equals(Intent.ACTION_BATTERY_LOW)) {
            /* Log */
            Logger.logDebug("RecordState_Recording", "onReceive", "Low battery");

            /* Stop recorder */
            activity.stopRecorder();
            /* Play Sound */
            activity.playEndSound();
        } else { // UNMOUNTED
            // Unmount discards the recording: the finish flag is cleared and the state drops to 0
            // before the file is deleted and the recorder released, then dialog 13 is shown.
            if (strAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                /*  StopRecorder */
                activity.stopRecorder();
                /*  SetFinishRecordFlag */
                activity.setFinishRecordFlag(false);
                /*  ChangeState */
                activity.changeState(0);
                /*  DeleteAudioFile */
                activity.deleteRecordFile();
                /*  ReleaseRecorder */
                activity.releaseRecorder();
                /*  Show error dialog */
                activity.showDialog(13);
            }
            /* Update softbutton */
            activity.updateSoftButtonEnabled();
        }

        /* Log */
        Logger.logEnd("RecordState_Recording", "onReceive", true);
    }

    /**
     * Unlike FileScanState, cancelling any dialog during recording discards the file, resets the
     * record button to its start image and closes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onCancel", true);

        /* Release media */
        activity.releaseMedia();
        /* DeleteAudioFile */
        activity.deleteRecordFile();
        /* Get RECORD EXEC button View */
        Button button = (Button) activity.findViewById(R.id.button_rec_exec);
        // Without the button the error is logged, and the state change and finish still happen.
        if (button != null) {
            /* Clear background */
            activity.clearBackground(button);
            /* Set image */
            button.setBackgroundResource(R.drawable.rec_button_start);
            /* Set enable */
            button.setEnabled(true);
        } else {
            /* Error */
            Logger.logError("RecordState_Recording", "onCancel", "RecExecButton error");
        }
        /* ChangeState */
        activity.changeState(0);
        /* Finish */
        activity.finish();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onCancel", true);
    }

    /**
     * Dialog clicks need no handling while recording, so this only logs.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int whichButton) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onClick(DialogInterface)",
                true);

        /* Log */
        Logger.logEnd("RecordState_Recording", "onClick(DialogInterface)",
                true);
    }

    /**
     * The record button and animation drawable are looked up again after the change. When
     * isBeginningSoundFlag returns true, the button shows the stop image and the animation restarts;
     * the click listener is rebound either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onConfigurationChanged",
                true);

        /* Get RECORD EXEC button View */
        Button button = (Button) activity.findViewById(R.id.button_rec_exec);
        if (button != null) {
            // isBeginningSoundFlag is evaluated separately for the button and for the animation, so
            // both parts rely on it giving the same answer within one call.
            if (activity.isBeginningSoundFlag()) {
                /* Set enable */
                button.setEnabled(true);
                /* Set image */
                button.setBackgroundResource(R.drawable.rec_button_stop);
                /* Refresh Button View to update display */
                button.invalidate();
            }
            /* Set listener */
            button.setOnClickListener(activity); // set Listener
        } else {
            /* Error */
            Logger.logError("RecordState_Recording", "onConfigurationChanged",
                    "Error : RecExecButton is null");
        }

        /* Get animation display View */
        ImageView animeView = (ImageView) activity.findViewById(R.id.imageview_rec_animation);
        // The drawable is captured right after the animation resource is set, so recAnimation
        // holds that drawable.
        if (animeView != null) {
            /* Set animation background */
            animeView.setBackgroundResource(R.anim.record_animation);
            /* Keep animation drawable */
            activity.recAnimation = (AnimationDrawable) animeView.getBackground();
            // Unlike FileScanState, the animation background stays in place and is only started,
            // not replaced by a static image.
            if (activity.isBeginningSoundFlag()) {
                /* Start animation */
                activity.recAnimation.start();
            }
        } else {
            /* Error */
            Logger.logError("RecordState_Recording", "onConfigurationChanged",
                    "Error : RecAnimation is null");
        }
        /* Log */
        Logger.logEnd("RecordState_Recording", "onConfigurationChanged", true);
    }

    /**
     * Player preparation is not expected while recording, so it resets the app.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onPrepared", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onPrepared", true);
    }

    /**
     * Two error patterns end the recording through stopRecorderNotScan without the end sound:
     * MEDIA_RECORDER_ERROR_UNKNOWN with extra -25 or -16, and what 2 with extra 0. Example: what 1
     * with extra -16 takes the first branch, while what 1 with extra 0 matches neither and falls
     * through to stopRecorder plus the end sound.
     */
    @Override
    public void onRecorderError(MediaRecorder mr, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onError(MediaRecorder)",
                true);

        /* Check error */
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN
                && (extra == -25 || extra == -16)) {
            /* Log */
            Logger.logError("RecordState_Recording", "onError(MediaRecorder)",
                    "LowDiskSpace or ErrResourceConfiguration");
            /* Stop Record */
            activity.stopRecorderNotScan();
        } else if (what == 2
                && extra == 0) {
            /* Log */
            Logger.logError("RecordState_Recording", "onError(MediaRecorder)",
                    "LowDiskSpace of Gingerbread");
            /* Stop Record */
            activity.stopRecorderNotScan();
        } else {
            /* Stop Record */
            activity.stopRecorder();
            /* Play Sound */
            activity.playEndSound();
        }

        /* Log */
        Logger.logEnd("RecordState_Recording", "onError(MediaRecorder)", true);
    }

    /**
     * A click on the record button does not stop at once: a new DelayedStopHandler on the current
     * thread's looper receives an empty message 150 ms later and performs the stop. Clicks on
     * other views are ignored.
     */
    @Override
    public void onViewClick(View view) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onClick(View)", true);

        /* Get IDs of the clicked view */
        int id = view.getId();

        /* Case clicked view = RECORD EXEC button */
        if (id == R.id.button_rec_exec) {
            /* Create new Handler */
             Handler dlyStopHandler = new DelayedStopHandler(this);

            /* Send message */
            dlyStopHandler.sendMessageDelayed(new Message(), 150L);
        }
        /* Log */
        Logger.logEnd("RecordState_Recording", "onClick(View)", true);
    }

    /**
     * A scan result should not arrive while recording, so it resets the app.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onScanCompleted", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onScanCompleted", true);
    }

    /**
     * Runs when the end sound finishes and routes how the recording ends. If getRecordedSeconds
     * returns below 1, bLimit is true. When the activity is finishing or paused, scan completion
     * and state 0 are saved to preferences, and on bLimit the file is dropped and the record time
     * error string is stored for showing at restart.
     */
    @Override
    public void onForcedSoundCompletion(PreparingMediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onCompletion(MediaYamaha)",
                true);

            // When isBeginningSoundFlag returns true, only the PreparingMediaPlayer is released, and the end log
            // is written only on the other path. With the not-scan flag set, the state returns to
            // 0 and the record button is re-enabled without a scan. In the foreground, bLimit
            // discards the file and shows dialog 13 unless paused; otherwise the media scan
            // starts.
            if (activity.isBeginningSoundFlag()) {
                /* Release PreparingMediaPlayer */
                activity.releaseSoundPlayer();

            } else {
                /* NotScan */
                if (activity.getNotScanFlag()) {
                    /* ChangeState */

                    activity.changeState(0);
                    /* Set enable */
                    activity.setEnabledRecButton(true);

                } else {
                    /* Get limit flag */
                    boolean bLimit = activity.getRecordedSeconds() < 1;
                    /* PauseFlag */
                    if (activity.isFinishing()
                            || activity.isPauseFlag()) {

                        /* Set scan completed */
                        RecordPreferences.setScanCompleted(activity, true);
                        /* Set record state */
                        RecordPreferences.setRecordState(
                                activity, 0);
                        /* ChangeState */
                        activity.changeState(0);
                        /* Is SD limit ? */
                        if (bLimit) {
                            /*  DeleteAudioFile */
                            activity.deleteRecordFile();
                            /* ReleaseRecorder */
                            activity.releaseRecorder();
                            /* Set record error */
                            RecordPreferences.setShowPopAtRestart(activity,
                                    R.string.str_uni_error_recordtime);
                        }
                    } else {
                        /* bLimit */
                        if (bLimit) {
                            /*  DeleteAudioFile */
                            activity.deleteRecordFile();
                            /* ReleaseRecorder */
                            activity.releaseRecorder();
                            /* ChangeState */
                            activity.changeState(0);
                            /* PauseFlag */
                            if (!activity.isPauseFlag()) {
                                /* Show error dialog */
                                activity.showDialog(13);
                            }
                        } else {
                            /* Media Scan */
                            activity.startMediaScanner();
                        }
                    }
                }

                /* Log */
                Logger.logEnd("RecordState_Recording", "onCompletion(MediaYamaha)",
                        true);
            }

    }

    /**
     * An error from the end sound ends the recording, deletes the file, shows dialog 5 and resets
     * the app.
     */
    @Override
    public void onForcedSoundError(PreparingMediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onForcedSoundError(MediaYamaha)",
                true);

        /* Stop Recorder */
        activity.stopRecorder();
        /* DeleteAudioFile */
        activity.deleteRecordFile();
        /* Show error dialog */
        activity.showDialog(5);
        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onForcedSoundError(MediaYamaha)",
                true);
    }

    /**
     * Returning true consumes the key. Example: a first BACK press with repeat count 0 is consumed
     * and, when isBeginningSoundFlag is true, stops recording without a scan; a held BACK with repeat
     * count 3 returns false and is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys not handled below leave this false, so they are reported as not handled.
        boolean ret = false;

        /* Log */
        Logger.logStart("RecordState_Recording", "onKeyDown", true);

        switch (keyCode) {
        // MENU is swallowed only when isBeginningSoundFlag returns true.
        case KeyEvent.KEYCODE_MENU:
            if (activity.isBeginningSoundFlag()) {
                /* Don't respond */
                ret = true;
            }
            break;

        /* Case END CALL key */
        case KeyEvent.KEYCODE_ENDCALL:
            // END CALL is always consumed while recording.
            ret = true;
            break;

        /* Case BACK key */
        case KeyEvent.KEYCODE_BACK:
            /* Check repeat count */
            if (event.getRepeatCount() != 0) {
                /* Log */
                Logger.logDebug("RecordState_Recording", "onKeyDown", "RepeatCount != 0");
            } else {
                // stopRecorderNotScan skips the end sound that the record button path plays.
                if (activity.isBeginningSoundFlag()) {
                    /* Stop Record */
                    activity.stopRecorderNotScan();
                }
                // The first BACK press is consumed even when nothing is stopped.
                ret = true;
            }
            break;

        default:
            break;
        }

        /* Log */
        Logger.logEndWithResult("RecordState_Recording", "onKeyDown",
                ret, true);

        /* Callback code */
        return ret;
    }

    /**
     * A player error discards the recording and shows dialog 5. Returning true tells MediaPlayer
     * the error was handled, so no completion callback follows it.
     */
    @Override
    public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onError(MediaPlayer)",
                true);

        /* DeleteAudioFile */
        activity.deleteRecordFile();
        /* Show error dialog */
        activity.showDialog(5);
        /* Release media */
        activity.releaseMedia();
        /* Reset APP */
        activity.resetApp();
        /* ChangeState */
        activity.changeState(0);

        /* Log */
        Logger.logEndWithResult("RecordState_Recording", "onError(MediaPlayer)",
                true, true);

        return true;
    }

    /**
     * Going to the background stops the recording at once with the end sound. If less than 1 s
     * was recorded, the file is discarded and the record time error is kept in pendingErrorId to
     * show later. Otherwise the scan starts only when the error dialog is not
     * showing and no error is pending, with 0 meaning none.
     */
    @Override
    protected void onPause() {
        /* Log */
        Logger.logStart("RecordState_Recording", "onPause", true);

        /* PauseFlag */
        activity.setPauseFlag(true);
        /* Stop Record */
        activity.stopRecorder();
        /* Play Sound */
        activity.playEndSound();
        /* Get limit flag */
        if (activity.getRecordedSeconds() < 1) {
            /*  DeleteAudioFile */
            activity.deleteRecordFile();
            /* ReleaseRecorder */
            activity.releaseRecorder();
            /* Set pending error */
            activity.pendingErrorId = R.string.str_uni_error_recordtime;
        } else {
            /* Is the error dialog showing? */
            if (!activity.errorDialog.isShowing() && activity.pendingErrorId == 0) {
                /* Media Scan */
                activity.startMediaScanner();
            }
        }

        /* Log */
        Logger.logEnd("RecordState_Recording", "onPause", true);
    }

    /**
     * Player completion starts the media scan.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onCompletion", true);

        /* Media Scan */
        activity.startMediaScanner();
        /* Log */
        Logger.logEnd("RecordState_Recording", "onCompletion", true);
    }

    /**
     * At the file size limit, when getRecordStatus is 0, an actual length at or above
     * getMaxFileSizeLimit ends the recording with only the end sound. Any other size-limit case
     * also shows dialog 10. Example: with a limit of 1000000, a 1000000-byte file returns early
     * with no dialog, while a 999000-byte file shows dialog 10.
     */
    @Override
    public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onInfo(MediaRecorder)", true);

        /* Log */
        Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                "Info kind : " + what);

        /* Info type */
        switch (what) {
        /* Reached max file size */
        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:

            /* Log */
            Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                    "Max file size reached");

            if (activity.getRecordStatus() == 0) {
                /* Get file path */
                String filePath = activity.getRecordFilePath();
                /* Get file size */
                File audio = new File(filePath);
                // File.length returns 0 when the file does not exist, which counts as under the
                // limit.
                long fileSize = audio.length();
                /* Get file limit size */
                long longLimitSize = activity.getMaxFileSizeLimit();

                /* Log */
                Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                        "fileSize : " + String.valueOf(fileSize));
                Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                        "limitSize : " + String.valueOf(longLimitSize));

                /* Reached the limit */
                if (fileSize >= longLimitSize) {
                    /* Log */
                    Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                            "maxFileSize limit");

                    /* stop record */
                    activity.stopRecorder();

                    /* Play Sound */
                    activity.playEndSound();
                    // The early return skips both the dialog and the end log.
                    return;
                }
            }
            /* Other cases */
            /* Stop record */
            activity.stopRecorder();

            /* Play Sound */
            activity.playEndSound();
            /* Show Size Over dialog. */
            activity.showDialog(10);
            break;

        /* Reached max record time */
        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            /* Log */
            Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                    "Max duration reached");

            /* Draw Limit Record Time */
            activity.drawLimitRecordTime();
            /* Stop record */
            activity.stopRecorder();
            /* Play Sound */
            activity.playEndSound();
            // The duration limit draws the limit time before stopping and shows no dialog.
            break;

        /* Unknown */
        case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
            /* Log */
            Logger.logDebug("RecordState_Recording", "onInfo(MediaRecorder)",
                    "Unknown info");

            /* Stop Recorder */
            activity.stopRecorder();
            /* Reset APP */
            activity.resetApp();
            /* DeleteAudioFile */
            activity.deleteRecordFile();
            /* Show error dialog */
            activity.showDialog(5);
            // Unknown info stops recording and resets the app before the file is deleted, then
            // dialog 5 is shown.
            break;

        // Unrecognised info codes are only logged, and the recording is not stopped.
        default:
            /* Log */
            Logger.logError("RecordState_Recording", "onInfo(MediaRecorder)",
                    "Info is wrong!");
            break;
        }
        /* Log */
        Logger.logEnd("RecordState_Recording", "onInfo(MediaRecorder)", true);
    }

    /**
     * Any player info during recording is treated like an error: the file is deleted, dialog 5 is
     * shown, media is released, the state goes to 0 and true is returned as handled.
     */
    @Override
    public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onInfo(MediaPlayer)",
                true);

        /* Delete File */
        activity.deleteRecordFile();
        /* Show error dialog */
        activity.showDialog(5);
        /* Release media */
        activity.releaseMedia();
        /* Set Change state */
        activity.changeState(0);

        /* Log */
        Logger.logEndWithResult("RecordState_Recording", "onInfo(MediaPlayer)",
                true, true);

        return true;
    }

    /**
     * Destruction while recording resets the app.
     */
    @Override
    protected void onDestroy() {
        /* Log */
        Logger.logStart("RecordState_Recording", "onDestroy", true);

        /* reset */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onDestroy", true);
    }

    /**
     * Seek completion is not expected here and resets the app.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_Recording", "onSeekComplete", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_Recording", "onSeekComplete", true);
    }

    /**
     * State id 1 marks recording, distinct from FileScanState's 2.
     */
    @Override
    public int getStateId() {
        return 1;
    }

    /**
     * Both soft buttons are disabled and their listener cleared, so none can be used while
     * recording.
     */
    @Override
    protected void onStartState() {
        /* Log */
        Logger.logStart("RecordState_Recording", "onStartState", true);

        /* Disable SoftButton */
        activity.setSoftButtonEnabled(R.id.softbutton01, false);
        activity.setSoftButtonEnabled(R.id.softbutton02, false);
        /* Remove SoftButton listener */
        activity.setSoftButtonClickListener(null, activity.getMainContentView());
        /* Disable SoftButton */
        activity.setSoftButtonsEnabled(false);

        /* Log */
        Logger.logEnd("RecordState_Recording", "onStartState", true);
    }

    /**
     * Only the pause flag is cleared; onPause already called stopRecorder, and resuming does not
     * start recording again.
     */
    @Override
    protected void onResume() {
        /* Log */
        Logger.logStart("RecordState_Recording", "onResume", true);

        /* PauseFlag */
        activity.setPauseFlag(false);

        /* Log */
        Logger.logEnd("RecordState_Recording", "onResume", true);
    }

}
