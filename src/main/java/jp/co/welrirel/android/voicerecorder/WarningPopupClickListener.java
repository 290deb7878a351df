/*
 * Button handler for the playback warning popup that only logs which button was pressed; it
 * changes no state, and closing the popup is left to the dialog.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class WarningPopupClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;
    WarningPopupClickListener(PlaybackActivity a) { activity = a; }
    public void onClick(DialogInterface dialog, int which) {
        Logger.logStart("PlaybackActivity", "onClick(warningPopup)", true);
        Logger.logDebug("PlaybackActivity","onClick(warningPopup)","which : " + String.valueOf(which));
        //nothing to do here.
        Logger.logEnd("PlaybackActivity", "onClick(warningPopup)", true);
    }
}
