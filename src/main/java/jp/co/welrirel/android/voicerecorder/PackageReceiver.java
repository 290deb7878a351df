/*
 * Refreshes the chooser's list when a package is added, removed or changed while it is open.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageReceiver extends BroadcastReceiver {
	final AppChooserActivity activity;

	PackageReceiver(AppChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug("AppChooserActivity", "onReceive", "action=" + intent.getAction());
		if (activity.adapter != null) {
			activity.adapter.refresh();
		}
	}
}
