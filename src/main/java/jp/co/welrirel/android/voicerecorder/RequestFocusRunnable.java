/*
 * Runnable that, when run, gives focus to the view with the stored id in the playback activity.
 */
package jp.co.welrirel.android.voicerecorder;

class RequestFocusRunnable implements Runnable {
    final PlaybackActivity activity;
    final int viewId;
    RequestFocusRunnable(PlaybackActivity a, int viewid) {
        activity = a;
        viewId = viewid;
    }
    public void run() {
        activity.findViewById(viewId).requestFocus();
    }
}
