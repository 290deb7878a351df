/*
 * Phone-state listener that reacts only to an incoming ring, by stopping the activity's recorder
 * and then playing the end sound. Idle and off-hook changes are ignored.
 */
package jp.co.welrirel.android.voicerecorder;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
	CallStateListener(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	/*
	 * (非 Javadoc)
	 * @see
	 * android.telephony.PhoneStateListener#onCallStateChanged(int,
	 * java.lang.String)
	 */
	@Override
	public void onCallStateChanged(final int state, final String incomingNumber) {
		if (TelephonyManager.CALL_STATE_RINGING == state) {
			// 電話の着信中
			activity.stopRecorder();
			activity.playEndSound();
		}
	}
}
