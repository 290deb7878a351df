/*
 * Handles the title-edit warning popup: the positive button (BUTTON1) opens the title editing
 * dialog through the activity's drawEditTitleDialog, and any other button only logs the choice.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class TitleEditWarningClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;
    TitleEditWarningClickListener(PlaybackActivity a) { activity = a; }
    public void onClick(DialogInterface dialog, int which) {
        Logger.logStart("PlaybackActivity", "onClick(TitleEditWarningPopup)", true);
        Logger.logDebug("PlaybackActivity","onClick(TitleEditWarningPopup)","which : " + String.valueOf(which));
        if (DialogInterface.BUTTON1 == which){
            activity.drawEditTitleDialog();
        }
        Logger.logEnd("PlaybackActivity", "onClick(TitleEditWarningPopup)", true);
    }
}
