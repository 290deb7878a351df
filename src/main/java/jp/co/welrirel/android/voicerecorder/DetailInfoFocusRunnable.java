/*
 * Runs after the detail dialog is shown and moves focus to its OK button (BUTTON1) only when the
 * content cannot scroll.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class DetailInfoFocusRunnable implements Runnable {
    final DetailInfoDialog dialog;
    DetailInfoFocusRunnable(DetailInfoDialog d) { dialog = d; }
    public void run() {
        if (!dialog.canScroll()) {
            dialog.getButton(DialogInterface.BUTTON1).requestFocus();
        }
    }
}
