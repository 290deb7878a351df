/*
 * Performs the delayed stop scheduled by RecordingState.onViewClick: the record button is disabled
 * first, then the recording stops and the end sound plays. The message content is ignored.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

/**
 * DelayedStopHandler Class
 */
class DelayedStopHandler extends Handler {

    /** RecordingState */
    final RecordingState state;

    /**
     * Constructor.
     * @param recordingState RecordingState
     */
     DelayedStopHandler(RecordingState recordingState) {
        // The no-argument Handler constructor binds to the creating thread's Looper, here the
        // thread that handled the click.
        super();
        state = recordingState;
    }

    /**
     * handleMessage.
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        /* Set enable */
        state.activity.setEnabledRecButton(false);
        /* Start Click As Stop */
        state.activity.stopRecorder();
        /* Play Soung */
        state.activity.playEndSound();
    }
}
