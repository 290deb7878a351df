/*
 * Dialog click listener that, for any button, removes dialog 3 from the activity and then finishes
 * the activity.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;

class StopAndDeleteClickListener implements DialogInterface.OnClickListener {
	StopAndDeleteClickListener(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	/*
	 * (非 Javadoc)
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String TAG = "RecordActivity";
		final String METHOD_NAME = "onClick(DIALOG_STOP_RECORD_AND_DEL_FILE)";
		Logger.logStart(TAG, METHOD_NAME, true);

		// removeDialog discards the managed dialog instead of only hiding it, and this runs
		// whatever the value of which is.
		activity.removeDialog(3);
		activity.finish();

		Logger.logEnd(TAG, METHOD_NAME, true);
	}
}
