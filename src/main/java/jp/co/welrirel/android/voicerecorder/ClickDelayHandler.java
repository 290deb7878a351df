/*
 * Handler whose delayed message ends the click lockout from RecordStateStop.onViewClick and
 * enables the record button again.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

class ClickDelayHandler extends Handler {
	final RecordStateStop state;
	ClickDelayHandler(RecordStateStop state) {
		this.state = state;
	}
	@Override
	public void handleMessage(Message msg) {
		state.activity.clickEnabled = true;
		state.activity.setEnabledRecButton(true);
	}
}
