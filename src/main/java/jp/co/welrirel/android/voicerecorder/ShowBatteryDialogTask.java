/*
 * Runnable that shows whatever toast the activity's toast field holds when run.
 */
package jp.co.welrirel.android.voicerecorder;

class ShowBatteryDialogTask implements Runnable {
	ShowBatteryDialogTask(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	@Override
	public void run() {
		activity.toast.show();
	}
}
