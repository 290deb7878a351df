/*
 * Button handler for the playback error popup: the positive button (BUTTON1) calls the activity's
 * releaseApp and then finish, in that order, while any other button only logs which button was
 * pressed.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class ErrorPopupClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;
    ErrorPopupClickListener(PlaybackActivity a) { activity = a; }
    public void onClick(DialogInterface dialog, int which) {
        Logger.logStart("PlaybackActivity", "onClick(errorPopup)", true);
        Logger.logDebug("PlaybackActivity","onClick(errorPopup)","which : " + String.valueOf(which));

        if (DialogInterface.BUTTON1 == which){
            //OKボタン
            activity.releaseApp();
            activity.finish();
        }
        Logger.logEnd("PlaybackActivity", "onClick(errorPopup)", true);
    }
}
