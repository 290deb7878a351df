/*
 * Updates the UI after a scan that completed while the activity was in the foreground. The
 * recording counts as registered only when the content size is positive and the recorded length
 * is at least 1 second; otherwise the file is removed and dialog 13 is shown. In both cases the
 * record button is reset, the state moves to 3 and the animation is stopped.
 */
package jp.co.welrirel.android.voicerecorder;

import android.widget.Button;
import android.widget.ImageView;

/**
 * PostScanRunnable Class
 */
class PostScanRunnable implements Runnable {

    /** FileScanState */
    final FileScanState state;

    /**
     * Constructor.
     * @param fileScanState FileScanState
     */
    PostScanRunnable(FileScanState fileScanState) {
        state = fileScanState;
    }
    /**
     * Example: contentSize 0 with a recorded length of 2 s takes the failure path, which uses
     * deleteRecordFile when there is no current URI and deleteFile otherwise. recAnimation and the
     * animation view are used without null checks, so this relies on onEnterState having found the
     * view.
     */
    @Override
    public void run() {
        /* Log */
        Logger.logStart("RecordState_FileScan", "mRunnableCallback.run()", true);

        /* Content size */
        int contentSize = state.activity.getCurrentContentSize();
        /* Recorded seconds */
        int recordedSeconds = state.activity.getRecordedSeconds();
        /* Check that the take is registered and long enough */
        if (contentSize > 0 && recordedSeconds >= 1) {
            /* Show registered file name */
            state.activity.showRegisteredFileNameToast();
            /* Set finish record flag */
            state.activity.setFinishRecordFlag(false);
        } else {
            /* File is null */
            if (state.activity.getCurrentUri() == null) {
                /*  DeleteAudioFile */
                state.activity.deleteRecordFile();
            } else {
                /*  DeleteAudioFile */
                state.activity.deleteFile();
            }

            /* ReleaseRecorder */
            state.activity.releaseRecorder();
            /* Show error dialog */
            state.activity.showDialog(13);
        }

        /* Get RECORD EXEC button View */
        Button button = (Button) state.activity.findViewById(R.id.button_rec_exec);
        // A missing button is only logged; the state change and the animation stop still run.
        if (button != null) {
            /* Clear background */
            state.activity.clearBackground(button);
            /* Set image */
            button.setBackgroundResource(R.drawable.rec_button_start);
            /* Set enable */
            button.setEnabled(true);
        } else {
            /* Error */
            Logger.logError("RecordState_FileScan", "mRunnableCallback.run()",
                    "button_rec_exec is null");
        }
        /* Change state */
        state.activity.changeState(3);

        /* Stop animation */
        state.activity.recAnimation.stop();
        /* Get animation display View */
        ImageView animeView =
                (ImageView) state.activity.findViewById(R.id.imageview_rec_animation);
        /* Set animation background */
        animeView.setBackgroundResource(R.drawable.img_record_start);
        /* Log */
        Logger.logEnd("RecordState_FileScan", "mRunnableCallback.run()", true);
    }
}
