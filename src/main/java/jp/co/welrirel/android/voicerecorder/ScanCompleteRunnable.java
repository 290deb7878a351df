/*
 * Finishes a scan that completed while the activity was paused, posted by
 * FileScanState.onScanCompleted. It marks the recording finished, returns to state 0 and stores
 * the state in preferences, first as 0 and then as getRecordStateId after the change.
 */
package jp.co.welrirel.android.voicerecorder;

import java.io.File;

/**
 * ScanCompleteRunnable Class
 */
class ScanCompleteRunnable implements Runnable {

    /** FileScanState */
    final FileScanState state;

    /**
     * Constructor.
     * @param fileScanState FileScanState
     */
     ScanCompleteRunnable(FileScanState fileScanState) {
        state = fileScanState;
    }

    @Override
    public void run() {
        /* Delete the last file when there is no scan handler */
        if (state.activity.mediaScanner == null) {
            // lastPath is assigned by onScanCompleted; a null path would make the File constructor
            // throw NullPointerException.
            File file = new File(state.activity.lastPath);
            // A failed delete is only logged, and the flag and state changes below still happen.
            if (!file.delete()) {
                /* Log */
                Logger.logWarning("RecordState_FileScan", "onScanCompleted", "delete fail");
            }
        }
        /* Set FinishRecordFlag */
        state.activity.setFinishRecordFlag(true);
        /* ChangeState */
        state.activity.changeState(0);
        /* Update state preference */
        RecordPreferences.setRecordState(state.activity, 0);
        /* Update state preference, again */
        RecordPreferences.setRecordState(state.activity, state.activity.getRecordStateId());
    }
}
