/*
 * Handles the RecordActivity's events while a finished recording is registered with the media
 * scanner, as state id 2. On resume it starts the scan. If the recording is shorter than 1 s it
 * discards the recording and shows dialog 13 instead. When the scan reports back, the URI, a
 * recorded time triple and a cleared restart flag are saved, then the work moves to the Handler's
 * thread: PostScanRunnable if the activity is in the foreground, ScanCompleteRunnable if onPause
 * has set the pause flag. Most player and recorder callbacks that arrive in this state simply
 * reset the app.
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
import android.widget.Button;
import android.widget.ImageView;

/**
 * RecordState_FileScan Class.
 */
public class FileScanState extends RecordState {

    /** RecordActivity. */
    RecordActivity activity;

    /** Handler object. */
    private Handler handler = new Handler();
    /** Runnable Callback. */
    private Runnable callback = new PostScanRunnable(this);

    /**
     * Constructor.
     * @param activity RecordActivity
     */
    public FileScanState(RecordActivity activity) {
        // The name passed to the base class identifies this state; the constructor only keeps the
        // activity reference that every callback and both runnables reach through the
        // package-private field.
        super("RecordState_FileScan");

        /* Log */
        Logger.logStart("RecordState_FileScan", "RecordState_FileScan",
                true);

        /* Initialize */
        this.activity = activity;

        /* Log */
        Logger.logEnd("RecordState_FileScan", "RecordState_FileScan", true);

    }

    /**
     * Only a media unmount is acted on: the recorder is stopped and its file deleted before the
     * recorder is released, the state drops to 0 and dialog 13 is shown. Soft buttons are
     * refreshed for every broadcast, matching or not, and the intent must carry an action because
     * equals is called on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onReceive", true);

        /* UNMOUNTED */
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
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
        /* Update soft key button */
        activity.updateSoftButtonEnabled();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onReceive", true);
    }

    /**
     * Cancelling any dialog other than recordTimeErrorDialog is ignored in this state; only that
     * one closes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onCancel", true);

        /* Check dialog */
        if (dialog.equals(activity.recordTimeErrorDialog)) {
            activity
            .finish();
        }
        /* Log */
        Logger.logEnd("RecordState_FileScan", "onCancel", true);
    }

    /**
     * Dialog button presses need no handling while scanning, so this only logs.
     */
    @Override
    public void onDialogClick(DialogInterface dialog, int whichButton) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onClick(DialogInterface)",
                true);

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onClick(DialogInterface)",
                true);
    }

    /**
     * After a configuration change the record button gets the start image and the activity as
     * click listener again, and the animation drawable is captured anew with the same swap used in
     * onEnterState.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onConfigurationChanged",
                true);

        /* Get RECORD EXEC button View */
        Button button = (Button) activity.findViewById(R.id.button_rec_exec);
        // A missing button is only logged, and the animation setup below still runs.
        if (button != null) {
            /* Set image */
            button.setBackgroundResource(R.drawable.rec_button_start);
            /* Click listener */
            button.setOnClickListener(activity);
        } else {
            /* Error */
            Logger.logError("RecordState_FileScan", "onConfigurationChanged",
                    "Error : RecExecButton is null");
        }

        /* Get animation display View */
        ImageView animeView = (ImageView) activity.findViewById(R.id.imageview_rec_animation);
        // If the view is absent, recAnimation keeps whatever drawable it held before.
        if (animeView != null) {
            /* Set animation background */
            animeView.setBackgroundResource(R.anim.record_animation);
            /* Keep animation drawable */
            activity.recAnimation = (AnimationDrawable) animeView.getBackground();
            /* Set animation background */
            animeView.setBackgroundResource(R.drawable.img_record_start);
        } else {
            /* Error */
            Logger.logError("RecordState_FileScan", "onConfigurationChanged",
                    "Error : RecAnimation is null");
        }
        /* Log */
        Logger.logEnd("RecordState_FileScan", "onConfigurationChanged", true);
    }

    /**
     * Player and recorder events are not expected during a scan, so preparation, recorder errors
     * and info, player info, seek completion and the forced sound error all fall back to resetApp.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onPrepared", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onPrepared", true);
    }

    @Override
    public void onRecorderError(MediaRecorder mr, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onError(MediaRecorder)", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onError(MediaRecorder)", true);
    }

    /**
     * A single PostScanRunnable instance is reused for every foreground post, while the paused
     * path creates a new ScanCompleteRunnable each time. The Handler was created on the thread
     * that built this state, so the chosen runnable runs on that thread's looper whichever thread
     * delivers the scan result. ScanCompleteRunnable reads lastPath, which is assigned before either
     * runnable is posted.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onScanCompleted", true);

        /* Release media */
        activity.releaseMedia();

        /* Set Current Content URI */
        activity.setCurrentContentUri(uri);
        /* Update RecordTime to Preference */
        int[] aryResult = activity.getRecordTimeHms();
        // Elements 0, 1 and 2 of the returned array are passed in order, so the array must hold at
        // least three ints or ArrayIndexOutOfBoundsException is thrown.
        RecordPreferences.setRecTime(activity, aryResult[0], aryResult[1], aryResult[2]);
        /* Set RestartMediaScan */
        RecordPreferences.setRestartMediaScan(activity, false);

        /* lastPath */
        activity.lastPath = path;

        /* PauseFlag */
        if (!activity.isPauseFlag()) {

            /* Exec Callback for SoftButton */
            boolean bResult = handler.post(callback);

            /* Check result */
            if (!bResult) {
                /* Log */
                Logger.logError("RecordState_FileScan", "onScanCompleted",
                        "RunnableCallback post error");
            }
        } else {

            /* Set RunnableCallback */
            handler.post(new ScanCompleteRunnable(this));
        }

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onScanCompleted", true);
    }

    /**
     * The forced sound finishing needs nothing in this state and is only logged.
     */
    @Override
    public void onForcedSoundCompletion(PreparingMediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onCompletion(MediaYamaha)", true);

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onCompletion(MediaYamaha)", true);
    }

    @Override
    public void onForcedSoundError(PreparingMediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onForcedSoundError(MediaYamaha)",
                true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onForcedSoundError(MediaYamaha)",
                true);
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so its completion listener is not
     * called for it.
     */
    @Override
    public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onError(MediaPlayer)", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEndWithResult("RecordState_FileScan", "onError(MediaPlayer)",
                true, true);

        return true;
    }

    /**
     * Only the pause flag is set; onScanCompleted reads it to choose ScanCompleteRunnable over the
     * UI update.
     */
    @Override
    protected void onPause() {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onPause", true);

        /* PauseFlag */
        activity.setPauseFlag(true);

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onPause", true);
    }

    /**
     * Player completion needs nothing during a scan and is only logged.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onCompletion", true);

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onCompletion", true);
    }

    @Override
    public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onInfo(MediaRecorder)", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onInfo(MediaRecorder)", true);
    }

    /**
     * Returning true reports the info event as handled after the reset.
     */
    @Override
    public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onInfo(MediaPlayer)", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEndWithResult("RecordState_FileScan", "onInfo(MediaPlayer)",
                true, true);

        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onSeekComplete", true);

        /* Reset APP */
        activity.resetApp();

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onSeekComplete", true);
    }

    /**
     * State id 2 marks the scanning state, distinct from RecordingState's 1.
     */
    @Override
    public int getStateId() {
        return 2;
    }

    /**
     * Both soft buttons are disabled and their listener cleared on entry, so the user cannot act
     * on the recording while the scan runs.
     */
    @Override
    protected void onStartState() {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onStartState", true);

        /* Disable Cancel and Play buttons */
        activity.setSoftButtonEnabled(R.id.softbutton01, false);
        activity.setSoftButtonEnabled(R.id.softbutton02, false);
        /* Remove SoftButton listener */
        activity.setSoftButtonClickListener(null, activity.getMainContentView());
        /* Disable SoftButton */
        activity.setSoftButtonsEnabled(false);

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onStartState", true);
    }

    /**
     * getBackground is read while the animation resource is set, so recAnimation holds that
     * AnimationDrawable; the static start image is then put back, which leaves the animation
     * stored but not shown. PostScanRunnable later calls stop on this stored drawable.
     */
    @Override
    protected void onEnterState() {
        /* Log */
        Logger.logStart("RecordState_FileScan", "setState", true);

        /* Get animation display View */
        ImageView animeView = (ImageView) activity.findViewById(R.id.imageview_rec_animation);
        if (animeView != null) {
            /* Set animation background */
            animeView.setBackgroundResource(R.anim.record_animation);
            /* Keep animation drawable */
            activity.recAnimation = (AnimationDrawable) animeView.getBackground();
            /* Set animation background */
            animeView.setBackgroundResource(R.drawable.img_record_start);
        } else {
            /* Error */
            Logger.logError("RecordState_FileScan", "setState",
                    "Error : RecAnimation is null");
        }
        /* Log */
        Logger.logEnd("RecordState_FileScan", "setState", true);
    }

    /**
     * The pause flag is cleared first so that onScanCompleted takes the foreground path when the
     * scan reports back. Below 1 recorded second, the file is deleted before the recorder is
     * released and the state drops to 0 before dialog 13 is shown.
     */
    @Override
    protected void onResume() {
        /* Log */
        Logger.logStart("RecordState_FileScan", "onResume", true);

        /* PauseFlag */
        activity.setPauseFlag(false);

        /* Recorded time check */
        if (activity.getRecordedSeconds() < 1) {

            /*  DeleteAudioFile */
            activity.deleteRecordFile();
            /* ReleaseRecorder */
            activity.releaseRecorder();
            /* ChangeState */
            activity.changeState(0);
            /* Show error dialog */
            activity.showDialog(13);
        } else {

            /* Media Scan */
            activity.startMediaScanner();
        }

        /* Log */
        Logger.logEnd("RecordState_FileScan", "onResume", true);
    }
}
