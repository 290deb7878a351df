/*
 * Reloads the recordings list when the media scanner finishes or storage is mounted, the same way
 * VoiceFileObserver does: a new VoiceFileQueryThread on the activity's fileLoader. Before
 * fileLoader is set the broadcast is ignored, since onCreate starts the first query itself.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaScanReceiver extends BroadcastReceiver {
	final VoiceFileListActivity activity;

	MediaScanReceiver(VoiceFileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug("VoiceFileListActivity", "onReceive", "action=" + intent.getAction());
		if (activity.fileLoader != null) {
			new VoiceFileQueryThread(activity, activity.fileLoader, "VoiceFileThread-mediascan").start();
		}
	}
}
