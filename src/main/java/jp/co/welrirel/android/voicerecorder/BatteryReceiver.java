/*
 * Watches battery broadcasts for an AbstractActivity. Each status change is stored in the
 * activity's batteryStatus. While charging, any open battery error dialog is closed. At a low level
 * when not charging, the activity is notified and an error dialog is shown, and
 * BatteryDismissListener acts when that dialog closes. Low-battery broadcasts are only forwarded.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

/**
 * バッテリのメッセージを受信するレシーバです。
 * 
 */
class BatteryReceiver extends BroadcastReceiver {
	/** AbstractActivity を継承したActivityのインスタンス */
	final AbstractActivity owner;

	/**
	 * コンストラクタ
	 * @param act AbstractActivity を継承したActivityのインスタンス 
	 */
	BatteryReceiver(AbstractActivity act) {
		owner = act;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logStart(getClass().getName(), "onReceive(mBatteryReceiver)", true);

		if (intent != null) {
			final String action = intent.getAction();
			// The status is stored on the owner before anything else, so BatteryDismissListener
			// reads the latest value; a missing extra is stored as 0.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				owner.batteryStatus = intent
						.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

				// Charging closes a visible error dialog and returns early, which also skips the
				// end log.
				if (BatteryManager.BATTERY_STATUS_CHARGING == owner.batteryStatus) {
					if (owner.batteryDialog != null
							&& owner.batteryDialog.isShowing()) {
						owner.batteryDialog.dismiss();
					}
					return;
				}

				// 以下、バッテリーエラーの処理
				final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
						0);

				// A broadcast without EXTRA_LEVEL reads as 0 and so takes this low-level branch.
				if (level <= 10){
					owner.onBatteryStatusChanged(context, intent);

					// A new dialog is built only when none is showing, so repeated low-level
					// broadcasts do not stack dialogs.
					if (owner.batteryDialog == null
							|| !owner.batteryDialog.isShowing()) {
						owner.batteryDialog = new AlertDialog.Builder(
								owner)
								.setTitle(R.string.str_dialog_title_error)
								.setMessage(R.string.str_uni_error_battery)
								.setPositiveButton(R.string.str_uni_ok, null)
								.create();
						// API レベル 21 以上は不要
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							owner.batteryDialog
									.setIcon(R.drawable.ic_cross);
						}
						owner.batteryDialog.show();
						owner.batteryDialog
								.setOnDismissListener(new BatteryDismissListener(
										this));
					}
				}
			} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				// ACTION_BATTERY_LOW is only forwarded; no dialog is shown for it.
				owner.onBatteryLow(context, intent);
			}
			
			Logger.logEnd(getClass().getName(), "onReceive(mBatteryReceiver)", true);
		}
	}
};
