/*
 * Reacts to the battery error dialog closing. It ends the owner's task unless the last status
 * recorded by BatteryReceiver was charging.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;
import android.os.BatteryManager;

/**
 * バッテリの表示ダイアログのリスナークラス
 * 
 */
class BatteryDismissListener implements DialogInterface.OnDismissListener {
	/** BatteryReceiverのインスタンス */
	final BatteryReceiver receiver;

	/**
	 * コンストラクタ
	 * @param bc BatteryReceiverのインスタンス
	 */
	BatteryDismissListener(BatteryReceiver bc) {
		// The receiver gives access to the owner and its last recorded battery status.
		receiver = bc;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A dismissal caused by charging, which BatteryReceiver does itself, leaves the task
		// running; any other dismissal calls finishTask.
		if (BatteryManager.BATTERY_STATUS_CHARGING != receiver.owner.batteryStatus) {
			receiver.owner.finishTask();
		}
	}
};
