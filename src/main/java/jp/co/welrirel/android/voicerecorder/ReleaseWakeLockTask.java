/*
 * Runnable that releases the activity's static CPU and screen wake locks, if held, and nulls each
 * field, so running it again does nothing.
 */
package jp.co.welrirel.android.voicerecorder;

class ReleaseWakeLockTask implements Runnable {
	ReleaseWakeLockTask(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	/**
	 * WakeLockの解放
	 */
	@Override
	public void run() {
		final String TAG = "RecordActivity";
		final String METHOD_NAME = "releaseWakeLock";
		Logger.logStart(TAG, METHOD_NAME, true);
		if (RecordActivity.cpuWakeLock != null) {
			RecordActivity.cpuWakeLock.release();
			RecordActivity.cpuWakeLock = null;
		}

		if (RecordActivity.screenWakeLock != null) {
			RecordActivity.screenWakeLock.release();
			RecordActivity.screenWakeLock = null;
		}
		Logger.logEnd(TAG, METHOD_NAME, true);
	}
}
