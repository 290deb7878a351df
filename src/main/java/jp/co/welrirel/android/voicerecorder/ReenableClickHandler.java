/*
 * Handler that, on any message, sets the activity's clickEnabled flag back to true and re-enables
 * the record button. This ends the two-second click lockout that onViewClick starts.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

class ReenableClickHandler extends Handler {
	ReenableClickHandler(RecordCompleteState state) {
		this.owner = state;
	}

	final RecordCompleteState owner;

	/*
	 * (非 Javadoc)
	 * @see
	 * android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(final Message msg) {
		owner.activity.clickEnabled = true;
		owner.activity.setEnabledRecButton(true);
	}
}
