/*
 * Dialog click listener that only logs the start and end of the click. It takes no action on the
 * dialog or the activity, whichever button was pressed.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class RecordWarningPopupClickListener implements DialogInterface.OnClickListener {
	RecordWarningPopupClickListener(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String TAG = "RecordActivity";
		final String METHOD_NAME = "onClick(warningPopup)";
		Logger.logStart(TAG, METHOD_NAME, true);

		Logger.logEnd(TAG, METHOD_NAME, true);
	}
}
