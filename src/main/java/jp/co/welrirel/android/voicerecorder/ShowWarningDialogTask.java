/*
 * Runnable that shows the toast currently held in activity.toast when run.
 */
package jp.co.welrirel.android.voicerecorder;

class ShowWarningDialogTask implements Runnable {
	ShowWarningDialogTask(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	@Override
	public void run() {
		activity.toast.show();
	}
}
