/*
 * Implements state 3 of the activity's state machine, the idle screen after a recording has
 * finished, from which a new recording, the time-mode switch or the player can be started. The
 * activity forwards lifecycle, key, dialog, broadcast and media callbacks here; most media
 * callbacks just call resetApp, and errors show dialog 5. A tap on the record button runs storage,
 * pause, free-space and call checks, prepares the UI and plays the beginning sound. Recording
 * itself starts only from the sound completion callbacks. After each accepted tap, clicks are
 * locked for two seconds through activity.clickEnabled and ReenableClickHandler.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 録音完了状態クラス RecordActivityのRecordStateを継承したクラスの中で、録音完了ステータスの機能を実現します。
 */

public class RecordCompleteState extends RecordState {

	/**
	 * The owning activity; ReenableClickHandler also reads it to restore the click flag.
	 */
	RecordActivity activity;

	/**
	 * コンストラクタ RecordState_Complete
	 * 
	 * @param act コンストラクタに渡すRecordActivity
	 */
	public RecordCompleteState(RecordActivity act) {
		super("RecordState_Complete");
		Logger.logStart("RecordState_Complete", "RecordState_Complete", true);
		activity = act;
		Logger.logEnd("RecordState_Complete", "RecordState_Complete", true);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logStart("RecordState_Complete", "onActivityResult", true);
		boolean result = false;

		// Only request code 1 is handled; any other code is logged and leaves the state unchanged.
		switch (requestCode) {
		case 1:
			// An OK result must carry a non-null absolute URI, which is stored as the current
			// content and handed to changeToPlayer.
			if (Activity.RESULT_OK == resultCode) {
				final Uri contentUri = data.getData();
				if (contentUri == null) {
					Logger.logError(
							"RecordState_Complete",
							"onActivityResult",
							"Error : URI is null");
					result = false;
				} else if (!contentUri.isAbsolute()) {
					Logger.logError(
							"RecordState_Complete",
							"onActivityResult",
							"Error : URI isn't absolutely");
					result = false;
				} else {
					Logger.logDebug(
							"RecordState_Stop",
							"onActivityResult",
							"uri : " + contentUri.toString());
					activity.setCurrentContentUri(contentUri);
					activity.changeToPlayer(contentUri);
					result = true;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancel counts as success: nothing changes and no error dialog appears.
				Logger.logDebug(
						"RecordState_Complete",
						"onActivityResult",
						"ContentsManager canceled");
				result = true;
			} else {
				Logger.logError(
						"RecordState_Complete",
						"onActivityResult",
						"Error : resultCode is wrong");
				result = false;
			}

			// A null or relative URI, or an unexpected result code, returns the activity to state
			// 0 and shows dialog 5.
			if (result == false) { // 共通エラー
				activity.changeState(0);
				activity.showDialog(5);
			}
			break;
		default:
			Logger.logError(
					"RecordState_Complete",
					"onActivityResult",
					"Error : requestCode is unexpected");
			break;
		}

		Logger.logEnd("RecordState_Complete", "onActivityResult", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onReceive(android.content
	 * .Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logStart("RecordState_Complete", "onReceive", true);

		String action = intent.getAction();
		// Low battery acts only when isBeginningSoundFlag() returns true. The sound player is released
		// before the end sound is played and dialog 13 is shown.
		if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			Logger.logDebug("RecordState_Complete", "onReceive", "Low battery : " + action);
			if (activity.isBeginningSoundFlag()) {
				activity.releaseSoundPlayer();
				activity.playEndSound();
				activity.showDialog(13);
			}
		} else {
			// Any other received action restores the soft buttons and switches to state 0.
			activity.animateContainerIn();
			activity.changeState(0);
		}
		Logger.logEnd("RecordState_Complete", "onReceive", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onDialogClick(android.
	 * content.DialogInterface, int)
	 */
	@Override
	public void onDialogClick(final DialogInterface dialog, final int which) {
		// Dialog clicks have no effect in this state beyond logging.
		Logger.logStart("RecordState_Complete", "onClick(DialogInterface)", true);
		Logger.logEnd("RecordState_Complete", "onClick(DialogInterface)", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onConfigurationChanged
	 * (android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.logStart("RecordState_Complete", "onConfigurationChanged", true);

		// Rebinds the record button's start image and click listener by looking up the view; a
		// missing view is logged and skipped.
		Button recExecButton = (Button) activity.findViewById(R.id.button_rec_exec);
		if (recExecButton != null) {
			recExecButton.setBackgroundResource(R.drawable.rec_button_start);
			recExecButton.setOnClickListener(activity);
		} else {
			Logger.logError("RecordState_Complete", "onConfigurationChanged", "Error : RecExecButton is null");
		}
		ImageView mRecAnim = (ImageView) activity.findViewById(R.id.imageview_rec_animation);

		if (mRecAnim != null) {
			// The animation resource is loaded first so that its AnimationDrawable can be kept in
			// activity.recAnimation. The view is then switched to the still start image, so the
			// drawable that was kept is not the one on screen.
			mRecAnim.setBackgroundResource(R.anim.record_animation);
			activity.recAnimation = (AnimationDrawable) mRecAnim.getBackground();
			mRecAnim.setBackgroundResource(R.drawable.img_record_start);
		} else {
			Logger.logError("RecordState_Complete", "onConfigurationChanged", "Error : RecAnimation is null");
		}

		Logger.logEnd("RecordState_Complete", "onConfigurationChanged", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onPrepared(android.media
	 * .MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logStart("RecordState_Complete", "onPrepared", true);
		// Player preparation in this state just resets the app. The same reset follows recorder
		// errors and info, scan completion, seek completion and destroy.
		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onPrepared", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onRecorderError(android.media.
	 * MediaRecorder, int, int)
	 */
	@Override
	public void onRecorderError(MediaRecorder mr, int what, int extra) {
		Logger.logStart("RecordState_Complete", "onError(MediaRecorder)", true);
		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onError(MediaRecorder)", true);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onViewClick(android.view.
	 * View)
	 */
	@Override
	public void onViewClick(final View v) {
		Logger.logStart("RecordState_Complete", "onClick(View)", true);

		// clickEnabled acts as a click gate. A tap while it is false is ignored entirely, and an
		// accepted tap clears it until ReenableClickHandler sets it back 2000 ms later.
		if (activity.clickEnabled) {
			// 2秒後にクリック受付を再開する
			// The unlock is scheduled before any check, so taps that end in one of the early
			// returns below are also re-enabled after two seconds.
			new ReenableClickHandler(this).sendMessageDelayed(new Message(), 2000);
			activity.clickEnabled = false;

			int id = v.getId();
			if (id == R.id.button_rec_exec) {
				// Both soft buttons are disabled before the checks, and the early returns below do
				// not re-enable them here.
				activity.setSoftButtonEnabled(R.id.softbutton01, false);
				activity.setSoftButtonEnabled(R.id.softbutton02, false);
				String storageState = Environment.getExternalStorageState();
				// A removed card is tested first and reported with dialog 11. The other unusable
				// states share dialog 12, and MEDIA_MOUNTED passes both tests.
				if (Environment.MEDIA_REMOVED.equals(storageState)
						|| Environment.MEDIA_BAD_REMOVAL.equals(storageState)) {

					activity.showDialog(11);
					Logger.logDebug("RecordState_Complete", "onClick(View)", "Ann mount of sd card. -> " + storageState);
					return;

				} else if (Environment.MEDIA_SHARED.equals(storageState)
						|| Environment.MEDIA_UNMOUNTED.equals(storageState)
						|| Environment.MEDIA_UNMOUNTABLE.equals(storageState)
						|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)
						|| Environment.MEDIA_CHECKING.equals(storageState)
						|| activity.getSdCardMountState() == 2) {
					activity.showDialog(12);
					Logger.logDebug("RecordState_Complete", "onClick(View)", "storageState = " + storageState);
					return;
				}

				// While paused, or while a dialog is already showing, the tap is dropped without
				// showing any dialog.
				if (activity.isPauseFlag() || activity.isBatteryDialogShowing()) {
					Logger.logDebug("RecordState_Complete", "onClick(View)", "VoiceRecorder is paused or mBatteryDialog is show");
					return;
				}
				long freeSpace = activity.getMemoryCapacity();

				// Free space at or below RESERVED_MEMORY (307200 bytes) blocks recording with
				// dialog 10.
				if (RecordActivity.RESERVED_MEMORY >= freeSpace) {
					Logger.logDebug("RecordState_Complete", "onClick(View)", "no free space of microSD. ");
					activity.showDialog(10);
					return;
				}
				final TelephonyManager telManager =
						(TelephonyManager) activity.getSystemService(
								Context.TELEPHONY_SERVICE);
				// If the telephony service is missing, the call check is skipped; any ringing or
				// off-hook state shows dialog 8.
				if (telManager != null) {
					if (telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						activity.showDialog(8);
						return;
					}
				}
				// From here the tap is accepted: the record button is disabled, the time and
				// animation are reset and the listeners are rebound before the beginning sound is
				// requested. startRecording is not called in this method.
				activity.setEnabledRecButton(false);
				activity.initRecordTime();
				activity.resetAnimation();
				activity.setClickListeners(activity);
				if (activity.playBeginningSound()) {
				}

			}

			// This switch runs for every accepted tap, including a record-button tap after its
			// branch above; that tap matches no case here.
			switch (v.getId()) {
			case R.id.softbutton01:
			case R.id.sfb_right:
				activity.switchRecordTimeMode();
				break;
			case R.id.softbutton02:
			case R.id.sfb_left:
				activity.startActivityPlayer();
				break;

			default:
				break;
			}

			Logger.logEnd("RecordState_Complete", "onClick(View)", true);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onScanCompleted(java.lang
	 * .String, android.net.Uri)
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		Logger.logStart("RecordState_Complete", "onScanCompleted", true);
		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onScanCompleted", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onForcedSoundCompletion(jp.co.welrirel
	 * .android.voicerecorder.PreparingMediaPlayer)
	 */
	@Override
	public void onForcedSoundCompletion(PreparingMediaPlayer mediaPlayer) {
		Logger.logStart("RecordState_Complete", "onCompletion-myf", true);
		// When the forced sound completes, recording starts only if isBeginningSoundFlag() returns
		// true; otherwise only a debug line is logged.
		if (activity.isBeginningSoundFlag()) {
			Logger.logDebug(
					"RecordActivity",
					"onCompletion-myf(MediaYamahaForcedSound)",
					"BeginningSound true");
			activity.startRecording();
		} else {
			Logger.logDebug(
					"RecordActivity",
					"onCompletion-myf(MediaYamahaForcedSound)",
					"BeginningSound false");
		}
		Logger.logEnd("RecordState_Complete", "onCompletion-myf", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onForcedSoundError(jp.co
	 * .sharp.android.voicerecorder.PreparingMediaPlayer, int, int)
	 */
	@Override
	public void onForcedSoundError(PreparingMediaPlayer mp, int what, int extra) {
		Logger.logStart("RecordState_Complete", "onForcedSoundError(MediaYamaha)", true);
		// A sound error shows dialog 5 and then releases the sound player.
		activity.showDialog(5);
		activity.releaseSoundPlayer();
		Logger.logEndWithResult("RecordState_Complete", "onForcedSoundError(MediaYamaha)", true, true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Logger.logStart("RecordState_Complete", "onKeyDown", true);
		boolean result = false;
		// Only the menu key is handled, and its result is whatever isBeginningSoundFlag() returns. All
		// other keys return false, so the activity can still process them.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			result = activity.isBeginningSoundFlag();
			break;
		default:
			break;
		}
		Logger.logEndWithResult("RecordState_Complete", "onKeyDown", result, true);
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onPlayerError(android.media.
	 * MediaPlayer, int, int)
	 */
	@Override
	public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		Logger.logStart("RecordState_Complete", "onError(MediaPlayer)", true);
		// Shows dialog 5 and then returns true to report the error as handled; onPlayerInfo below
		// does the same for every info event.
		activity.showDialog(5);
		Logger.logEndWithResult("RecordState_Complete", "onError(MediaPlayer)", true, true);
		return true;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onPrepareOptionsMenu(android
	 * .view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		Logger.logStart("RecordState_Complete", "onPrepareOptionsMenu", true);
		// 3 matches getStateId(), so the menu is prepared for this state.
		boolean result = activity.prepareOptionsMenu(menu, 3);
		Logger.logEndWithResult("RecordState_Complete", "onPrepareOptionsMenu", result, true);
		return result;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onPause()
	 */
	@Override
	protected void onPause() {
		Logger.logStart("RecordState_Complete", "onPause", true);

		// The pause flag is set first and unconditionally. onCompletion checks it, so a sound
		// that finishes while paused does not start recording.
		activity.setPauseFlag(true);
		// When isBeginningSoundFlag() returns true, the record file is deleted, scanning is suppressed
		// through the not-scan flag, the end sound is played and the URI and time are cleared.
		if (activity.isBeginningSoundFlag()) {
			activity.setEnabledRecButton(false);
			activity.setNotScanFlag(true);
			activity.playEndSound();
			activity.deleteRecordFile();
			activity.clearCurrentUri();
			activity.initRecordTime();
		}

		Logger.logEnd("RecordState_Complete", "onPause", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onCompletion(android.media
	 * .MediaPlayer)
	 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		Logger.logStart("RecordState_Complete", "onCompletion", true);
		// Mirrors onForcedSoundCompletion for the MediaPlayer path, with an extra check of the
		// pause flag that onPause sets and onResume clears.
		if (activity.isPauseFlag() == false) {
			if (activity.isBeginningSoundFlag()) {
				activity.startRecording();
			}
		}

		Logger.logEnd("RecordState_Complete", "onCompletion", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onRecorderInfo(android.media.MediaRecorder
	 * , int, int)
	 */
	@Override
	public void onRecorderInfo(MediaRecorder recorder, int what, int extra) {
		Logger.logStart("RecordState_Complete", "onInfo(MediaRecorder)", true);
		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onInfo(MediaRecorder)", true);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onPlayerInfo(android.media.
	 * MediaPlayer, int, int)
	 */
	@Override
	public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
		Logger.logStart("RecordState_Complete", "onInfo(MediaPlayer)", true);
		activity.showDialog(5);
		Logger.logEndWithResult("RecordState_Complete", "onInfo(MediaPlayer)", true, true);
		return true;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Logger.logStart("RecordState_Complete", "onDestroy", true);
		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onDestroy", true);
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * jp.co.welrirel.android.voicerecorder.RecordState#onSeekComplete(android.
	 * media.MediaPlayer)
	 */
	@Override
	public void onSeekComplete(final MediaPlayer mp) {
		Logger.logStart("RecordState_Complete", "onSeekComplete", true);
		// super runs first, then the app is reset as in the other completion callbacks.
		super.onSeekComplete(mp);

		activity.resetApp();
		Logger.logEnd("RecordState_Complete", "onSeekComplete", true);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#getStateId()
	 */
	@Override
	public int getStateId() {
		// The activity uses id 3 to identify this state; onPrepareOptionsMenu passes the same
		// value.
		return 3;
	}

	/*
	 * 録音完了状態の初期化処理 (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onStartState()
	 */
	@Override
	protected void onStartState() {
		Logger.logStart("RecordState_Complete", "onStartState", true);

		boolean state = false;
		String storageState = Environment.getExternalStorageState();
		// Soft buttons are enabled only when external storage is mounted, read-write or read-only.
		// Any other state disables both buttons and the soft-button area.
		if (Environment.MEDIA_MOUNTED.equals(storageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			state = true;
		}
		activity.setSoftButtonEnabled(R.id.softbutton01, state);
		activity.setSoftButtonEnabled(R.id.softbutton02, state);
		activity.setSoftButtonClickListener(activity, activity.getMainContentView());
		activity.setSoftButtonsEnabled(state);

		Logger.logEnd("RecordState_Complete", "onStartState", true);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.voicerecorder.RecordState#onResume()
	 */
	@Override
	protected void onResume() {
		Logger.logStart("RecordState_Complete", "onResume", true);

		// Clearing the pause flag lets onCompletion start recording again. Every resume also
		// resets the beginning-sound flag and enables the record button.
		activity.setPauseFlag(false);
		activity.setBeginningSoundFlag(false);
		activity.setEnabledRecButton(true);
		// The finish-record flag is consumed here, so the file-name toast and the display reset
		// happen once per finished recording.
		if (activity.isFinishRecordFlag()) {
			activity.showRegisteredFileNameToast();
			activity.setFinishRecordFlag(false);
			Button recExecButton = (Button) activity.findViewById(R.id.button_rec_exec);
			if (recExecButton != null) {
				activity.clearBackground(recExecButton);
				recExecButton.setBackgroundResource(R.drawable.rec_button_start);
			} else {
				Logger.logError("RecordState_Complete", "onResume", "RecExecButton error");
			}
			TextView recTime = (TextView) activity.findViewById(R.id.textview_rec_total_time);
			if (recTime != null) {
				// TIME_MODE_SHORT from getRecordTimeMode() selects the short record time and
				// any other value the long one; the counter text is then reset to the zero-time
				// string.
				if (activity.getRecordTimeMode() == RecordActivity.TIME_MODE_SHORT) {
					activity.setShortRecordTime();
				} else {
					activity.setLongRecordTime();
				}
				recTime.setText(R.string.str_uni_zero_time);
			} else {
				Logger.logError("RecordState_Complete", "onResume", "RecExecButton error");
			}
		}
		Logger.logEnd("RecordState_Complete", "onResume", true);
	}

}
