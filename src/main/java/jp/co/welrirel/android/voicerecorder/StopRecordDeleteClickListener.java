/*
 * Handler that, for any button, finishes the playback activity and then removes the managed dialog
 * with id 3, so it is created afresh if it is shown again.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class StopRecordDeleteClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;
    StopRecordDeleteClickListener(PlaybackActivity a) { activity = a; }
    public void onClick(DialogInterface dialog, int which) {
        Logger.logStart("PlaybackActivity", "onClick(DIALOG_STOP_RECORD_AND_DEL_FILE)", true);
        activity.finish();

        //このダイアログを消す
        activity.removeDialog(3);
        Logger.logEnd("PlaybackActivity", "onClick(DIALOG_STOP_RECORD_AND_DEL_FILE)", true);
    }
}
