/*
 * Runnable that calls releaseApp() on its activity when run.
 */
package jp.co.welrirel.android.voicerecorder;

class ExecuteRecordTask implements Runnable {
	ExecuteRecordTask(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	@Override
	public void run() {
		activity.releaseApp();
	}
}
