/*
 * Runs the recorder's stopped state: each activity, dialog, media and view callback forwarded here
 * becomes calls on RecordActivity. A record-button click runs a chain of checks (error dialog,
 * storage, pause, free space, call state) and then plays the beginning sound. When that sound
 * completes, onForcedSoundCompletion starts the recorder. Sound or player errors instead enable
 * the record button again and show dialog 5. Clicks are locked out through the shared
 * activity.clickEnabled flag, which a ClickDelayHandler message sets again after 2000 ms. Most
 * media and lifecycle end events only call resetApp.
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

public class RecordStateStop extends RecordState {

	/**
	 * Owning activity; every effect of this state goes through it, and ClickDelayHandler reaches
	 * it through this package-visible field.
	 */
	RecordActivity activity;

    public RecordStateStop(RecordActivity activity) {
        // StateMachine.setState prints this name in its transition log.
        super("RecordState_Stop");
        final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "RecordState_Stop", true);
		this.activity = activity;
		Logger.logEnd(TAG, "RecordState_Stop", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onActivityResult", true);
    	// アクティビティから戻ってきたら呼ばれる

        switch (requestCode) {

        // ContentsManagerから戻ってきた場合
        case 1:

            Uri uri;
            // result stays true on a successful pick and on cancel. Only a null or relative URI,
            // or a result code other than OK or CANCELED, sets it false and takes the error path
            // below.
            boolean result = true;

            // コンテンツ選択を行った場合
            if (Activity.RESULT_OK == resultCode) {

                // コンテンツ選択後のURIを取得
                uri = data.getData();

                // URIが取得できているかチェック
                if (null == uri) {
                    result = false;
                    Logger.logError(TAG, "onActivityResult", "Error : URI is null");
                }
                // URIが絶対パスかチェック
                else if (!uri.isAbsolute()) {
                    result = false;
                    Logger.logError(TAG, "onActivityResult", "Error : URI isn't absolutely");
                }
                // 正常にURIが取得できた場合
                else {

                    // Only a non-null absolute URI gets here; it is stored as the current URI
                    // before changeToPlayer switches to playback with it.
                    Logger.logDebug(TAG, "onActivityResult", "uri : " + uri.toString());

                    // 現在のURIを設定
                    activity.setCurrentContentUri(uri);

                    // 再生モードへ遷移
                    activity.changeToPlayer(uri);
                }
            // コンテンツ選択をキャンセルした場合
            } else if (Activity.RESULT_CANCELED == resultCode) {
                Logger.logDebug(TAG, "onActivityResult", "ContentsManager canceled");
            // 上記以外の場合
            } else {
                result = false;
                Logger.logError(TAG, "onActivityResult", "Error : resultCode is wrong");
            }

            // エラー発生時の処理
            if (!result) {

            	// On error the state id becomes 0, the same value getStateId returns for this
            	// class, and then dialog 5 is shown.
            	activity.changeState(0);
                activity.showDialog(5);

            }
            break;

        // Any request code other than 1 is only logged.
        default:
            Logger.logError(TAG, "onActivityResult",
                    "Error : requestCode is unexpected");
            break;
        }

        Logger.logEnd(TAG, "onActivityResult", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onReceive", true);

    	String action = intent.getAction();
        // On a low-battery broadcast, dialog 13 is shown only when isBeginningSoundFlag reports true,
        // after the sound player is released and the end sound plays. Every other action shows the
        // soft button bar and refreshes its enabled state.
        if (action.equals(Intent.ACTION_BATTERY_LOW)) {
        	Logger.logDebug(TAG, "onReceive", "Low battery");
        	if(activity.isBeginningSoundFlag()){
        		activity.releaseSoundPlayer();
        		activity.playEndSound();

        		activity.showDialog(13);
        	}
        } else {

    		// Hide to Show SoftButtonBar
    		activity.animateContainerIn();

    		// Update SoftButton Enable/Disable
    		activity.updateSoftButtonEnabled();
    	}

    	Logger.logEnd(TAG, "onReceive", true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
		final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "onCancel", true);
    	// Only cancelling the activity's confirmDialog finishes the activity; cancelling any other
    	// dialog does nothing.
    	if(dialog.equals(activity.confirmDialog)) {
    		activity.finish();
    	}
		Logger.logEnd(TAG, "onCancel", true);
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
		final String TAG = "RecordState_Stop";
		// Dialog button clicks are only logged in this state.
		Logger.logStart(TAG, "onClick(DialogInterface)", true);

    	Logger.logEnd(TAG, "onClick(DialogInterface)", true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onConfigurationChanged", true);

    	// 現在の状態に応じて、画面に適した画像を表示
        ImageView imageView;

        // 録音ボタンの設定
        Button button = (Button) activity.findViewById(R.id.button_rec_exec);

        if (null != button) {

            // The button is looked up again on each change, so the start image and click listener
            // are applied to whatever view now holds this id.
            button.setBackgroundResource(R.drawable.rec_button_start);
            button.setOnClickListener(activity);
            button.invalidate();

        } else {
        	Logger.logError(TAG, "onConfigurationChanged",
                    "Error : RecExecButton is null");
        }

        // 録音アニメーションの設定
        imageView = (ImageView) activity.findViewById(R.id.imageview_rec_animation);

        if (null != imageView) {
            // アニメーションの設定
        	imageView.setBackgroundResource(R.anim.record_animation);
        	// The animation must be captured while it is still the background. The next step
        	// replaces it with the still image, so swapping the two steps would hand recAnimation
        	// the still image instead.
        	activity.recAnimation = (AnimationDrawable) imageView.getBackground();

            // 表示画像の設定
            imageView.setBackgroundResource(R.drawable.img_record_start);
        } else {
        	Logger.logError(TAG, "onConfigurationChanged",
                    "Error : RecAnimation is null");
        }

    	Logger.logEnd(TAG, "onConfigurationChanged", true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    	final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onPrepared", true);

        // アプリの状態を初期状態に戻す
        activity.resetApp();

        Logger.logEnd(TAG, "onPrepared", true);
   }

    @Override
    public void onRecorderError(MediaRecorder mr, int what, int extra) {
    	final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onError(MediaRecorder)", true);

        // アプリの状態を初期状態に戻す
        activity.resetApp();

    	Logger.logEnd(TAG, "onError(MediaRecorder)", true);
   }

    @Override
    public void onViewClick(View v) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onClick(View)", true);
		// Clicks are accepted only while clickEnabled is true. It is set false here, and the
		// ClickDelayHandler message sets it true and enables the record button after 2000 ms, even
		// when a check below returns early.
		if (activity.clickEnabled) {
			// 押下された後一時的にfalseのままとする。2秒後にtrueに戻す。
			new ClickDelayHandler(this).sendMessageDelayed(new Message(), 2000);
			activity.clickEnabled = false;

			// Both soft buttons are disabled before any check, so an early return below leaves
			// them disabled.
			if (v.getId() == R.id.button_rec_exec) {

           	 	// ソフトボタンを無効化
           	 	activity.setSoftButtonEnabled(R.id.softbutton01, false);
           	 	activity.setSoftButtonEnabled(R.id.softbutton02, false);
           	 	// エラーダイアログ表示中は二重表示を防ぐため何もしない
				if (null != activity.errorDialog
						&& activity.errorDialog.isShowing()) {
					Logger.logDebug(TAG, "onClick(View)", "Dual Dialog ");
					return;
				}
           	 	// ストレージ状態のチェック
           	 	String storageState = Environment.getExternalStorageState();
           	 	// Removed or badly removed storage shows dialog 11 and stops.
           	 	if(Environment.MEDIA_REMOVED.equals(storageState) || Environment.MEDIA_BAD_REMOVAL.equals(storageState)) {
           	 		// SDカードが抜かれているので，メッセージを表示して終了
                    activity.showDialog(11);
                    Logger.logDebug(TAG,
        					"onClick(View)",
                            "Ann mount of sd card. -> "
                                    + storageState);
        	 		return;
           	 	}
           	 	// Dialog 12 is shown when the card is shared, unmounted, unmountable, read-only or
           	 	// being checked, or when the activity's mount state is 2. Only other states, such
           	 	// as MEDIA_MOUNTED, pass on.
           	 	if(Environment.MEDIA_SHARED.equals(storageState) || Environment.MEDIA_UNMOUNTED.equals(storageState) ||
           	 			Environment.MEDIA_UNMOUNTABLE.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState) ||
           	 			Environment.MEDIA_CHECKING.equals(storageState) || activity.getSdCardMountState() == 2) {
           	 		// SDカードがPCに接続中のため、メッセージを表示して終了
                    activity.showDialog(12);
                    Logger.logDebug(TAG,
        					"onClick(View)",
                            "storageState = " + storageState);
        	 		return;
           	 	}

           	 	// アプリがポーズ状態の場合は何もしない
           	 	if (activity.isPauseFlag() ||
           	 			activity.isBatteryDialogShowing() || (null != activity.errorDialog && activity.errorDialog.isShowing())) {
           	 		Logger.logDebug(TAG, "onClick(View)",
           	 				"VoiceRecorder is paused or mBatteryDialog is show");
           	 		return;
           	 	}

           	 	//空き容量のチェック
           	 	if(RecordActivity.RESERVED_MEMORY >= activity.getMemoryCapacity()){
           	 		Logger.logDebug(TAG, "onClick(View)", "no free space of microSD. ");
           	 		activity.showDialog(10);

           	 		return;
           	 	}

				// 通話中ならば録音しない
				TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
				// A null TelephonyManager skips the check; any call state other than idle, such as
				// ringing or off-hook, shows dialog 8.
				if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					activity.showDialog(8);
					return;
				}

           	 	// 録音ボタン無効化（録音アニメーション終了まで）
           	 	activity.setEnabledRecButton(false);

           	 	// 録音時間UI初期化
           	 	activity.initRecordTime();

           	 	// 録音アニメーション初期化
           	 	activity.resetAnimation();

           	 	//Wakelockの実行
           	 	activity.acquireWakeLock(activity);

           	 	// 録音開始音の再生
           	 	if(activity.playBeginningSound()) {
           	 	}
			}

			// MENU ボタン
			switch (v.getId()) {
			// This switch runs after the record branch on every click, but only soft button ids
			// match. softbutton01 or sfb_right switches the time display mode; softbutton02 or
			// sfb_left opens the player.
			case R.id.softbutton01:
			case R.id.sfb_right:
				activity.switchRecordTimeMode();
				break;
			case R.id.softbutton02:
			case R.id.sfb_left:
				activity.startActivityPlayer();
				break;
			}
			Logger.logEnd(TAG, "onClick(View)", true);
		}
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    	// Scan completion, like prepare, recorder error or info, seek completion and destroy, only
    	// calls resetApp in this state.
    	final String TAG = "RecordState_Stop";
    	// ファイル登録

        Logger.logStart(TAG, "onScanCompleted", true);

        // アプリの状態を初期状態に戻す
        activity.resetApp();
        Logger.logEnd(TAG, "onScanCompleted", true);
    }

    @Override
	public void onForcedSoundCompletion(final PreparingMediaPlayer player) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onCompletion-myf", true);

    	// After the beginning sound ends, recording starts only when isBeginningSoundFlag reports true;
    	// otherwise the completion is just logged.
    	if(activity.isBeginningSoundFlag()) {
    		Logger.logDebug("RecordActivity", "onCompletion-myf(MediaYamahaForcedSound)", "BeginningSound true");
    		activity.startRecording();
    	}
    	else {
    		Logger.logDebug("RecordActivity", "onCompletion-myf(MediaYamahaForcedSound)", "BeginningSound false");
    	}
		Logger.logEnd(TAG, "onCompletion-myf", true);
    }

    @Override
	public void onForcedSoundError(final PreparingMediaPlayer player, int what, int extra) {
		final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onForcedSoundError(MediaYamaha)", true);

        // A beginning-sound error undoes the click: the record button is enabled again, dialog 5
        // appears and the sound player is released.
        activity.setEnabledRecButton(true);
        activity.showDialog(5);
    	activity.releaseSoundPlayer();

        Logger.logEnd(TAG, "onForcedSoundError(MediaYamaha)", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	final String TAG = "RecordState_Stop";
    	Logger.logStart(TAG, "onKeyDown", true);
        boolean result = false;

        // Only MENU is consumed, and only when isBeginningSoundFlag reports true; every other key
        // returns false.
        switch (keyCode) {

        // Menuキーが押下された場合
        case KeyEvent.KEYCODE_MENU:
            // ソフトボタンバーを非表示+表示ボタンを有効化
        	if(activity.isBeginningSoundFlag()){
        		result = true;
        	}
            break;

        default:
            break;

        }
    	Logger.logEndWithResult(TAG, "onKeyDown", result, true);
        return result;
    }

    @Override
    public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
    	final String TAG = "RecordState_Stop";
        // Always returns true, after enabling the record button and showing dialog 5.
        Logger.logStart(TAG, "onError(MediaPlayer)", true);

        // 録音ボタンを有効化
        activity.setEnabledRecButton(true);

        // エラーダイアログ表示
        activity.showDialog(5);

        Logger.logEndWithResult(TAG, "onError(MediaPlayer)", true, true);
        // エラー発生
        return true;
   }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	final String TAG = "RecordState_Stop";
    	boolean result = false;
    	Logger.logStart(TAG, "onPrepareOptionsMenu", true);
		// Menu preparation is handed to the activity with mode 0, and its result is returned
		// unchanged.
		result = activity.prepareOptionsMenu(menu, 0);
	    Logger.logEndWithResult(TAG, "onPrepareOptionsMenu", result, true);

	    return result;
    }

	@Override
	protected void onPause() {
    	final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onPause", true);

        // The pause flag is set first, so onCompletion and record clicks see the app as paused.
        activity.setPauseFlag(true);

        // ソフトボタンバーを非表示
        if(activity.isBeginningSoundFlag()) {

	    	// 録音ボタン無効化
	        activity.setEnabledRecButton(false);
	        //onScanCompleted()で処理が実行されないようにするためのフラグ。
	        activity.setNotScanFlag(true);

	        // When isBeginningSoundFlag reports true, pausing discards the take: the not-scan flag
	        // keeps onScanCompleted work from running, the end sound plays, and the record file
	        // and current URI are removed.
	        activity.playEndSound();
        	
        	activity.deleteRecordFile();
        	activity.clearCurrentUri();

        	// 録音時間のリセット
        	activity.initRecordTime();

        }

        Logger.logEnd(TAG, "onPause", true);
	}

	@Override
    public void onCompletion(MediaPlayer mp) {
		
    	final String TAG = "RecordState_Stop";
        // Reached through StateMachine.onCompletion. The recorder starts only when the app is not
        // paused and the error dialog is not showing.
        Logger.logStart(TAG, "onCompletion", true);

        // アプリがポーズ状態でない場合、録音を開始（再生完了後の処理）
        if (!activity.isPauseFlag() && !activity.errorDialog.isShowing()) {
        	activity.startRecording();
        }

        Logger.logEnd(TAG, "onCompletion", true);
    }

    @Override
    public void onRecorderInfo(MediaRecorder mr, int what, int extra) {

    	final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onInfo(MediaRecorder)", true);

        // アプリの状態を初期状態に戻す
        activity.resetApp();

        Logger.logEnd(TAG, "onInfo(MediaRecorder)", true);
   }

	@Override
    public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
    	final String TAG = "RecordState_Stop";
        // Any player info event is treated as an error: dialog 5 is shown and true is returned.
        Logger.logStart(TAG, "onInfo(MediaPlayer)", true);

        // エラーダイアログ表示
        activity.showDialog(5);

        Logger.logEndWithResult(TAG, "onInfo(MediaPlayer)", true, true);
        // エラー発生
        return true;
   }

	@Override
	protected void onDestroy() {
		final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "onDestroy", true);

		// アプリの状態を初期状態に戻す
        activity.resetApp();

        Logger.logEnd(TAG, "onDestroy", true);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
    	final String TAG = "RecordState_Stop";
        Logger.logStart(TAG, "onSeekComplete", true);
        // The base onSeekComplete is empty, so resetApp is the only effect.
        super.onSeekComplete(mp);
        // アプリの状態を初期状態に戻す
        activity.resetApp();

        Logger.logEnd(TAG, "onSeekComplete", true);
	}

	@Override
    public int getStateId() {
    	// 0 identifies this stop state; RecordState's default is -1.
    	return 0;
    }

	@Override
	protected void onStartState() {
		final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "onStartState", true);

		boolean activeFlag = false;

		// ストレージ状態のチェック
		String storageState = Environment.getExternalStorageState();
		// Soft buttons are enabled only for mounted storage, read-write or read-only. Any other
		// state, such as removed or shared, disables both buttons and the bar.
		if (Environment.MEDIA_MOUNTED.equals(storageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			activeFlag = true;
		}
		activity.setSoftButtonEnabled(R.id.softbutton01, activeFlag);
		activity.setSoftButtonEnabled(R.id.softbutton02, activeFlag);

		activity.setSoftButtonClickListener(activity, activity.getMainContentView());
		activity.setSoftButtonsEnabled(activeFlag);

		Logger.logEnd(TAG, "onStartState", true);
	}

	@Override
	protected void onResume() {
		final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "onResume", true);

		// Clearing the pause and beginning-sound flags and enabling the record button happen on
		// every resume, before the early return.
		activity.setPauseFlag(false);
		activity.setBeginningSoundFlag(false);

		activity.setEnabledRecButton(true);

		// The rest runs only when a recording has just finished; otherwise resume ends here with
		// no state change.
		if (!activity.isFinishRecordFlag()) {
			Logger.logEnd(TAG, "onResume", true);
			return;
		}

		int recordedSeconds = activity.getRecordedSeconds();

		// A recording shorter than 1 s is discarded and shows dialog 13. Otherwise the
		// saved-name toast appears if the scan completed, and the time and URI are cleared when
		// checkFileExists reports false.
		if (recordedSeconds < 1) {
			activity.deleteRecordFile();
			activity.clearCurrentUri();
			activity.showDialog(13);
		} else {
			if (RecordPreferences.isScanCompleted(activity)) {
				// Display Scan NameToast
				activity.showRegisteredFileNameToast();
			}

			if (!activity.checkFileExists(activity.getRecordFilePath())) {
				activity.initRecordTime();
				activity.clearCurrentUri();
			}
		}

		// Cleared so that a later resume skips this block.
		activity.setFinishRecordFlag(false);

		Button button = (Button) activity.findViewById(R.id.button_rec_exec);

        if (null != button) {

        	// The old background is cleared before the start image is set.
        	activity.clearBackground(button);
        	button.setBackgroundResource(R.drawable.rec_button_start);

        } else {
        	Logger.logError(TAG, "onResume",
                    "RecExecButton error");
        }

        // Every resume that passes the finish-record check ends by changing to state id 3.
        activity.changeState(3);

		Logger.logEnd(TAG, "onResume", true);
	}

	@Override
	protected void onEnterState() {
		final String TAG = "RecordState_Stop";
		Logger.logStart(TAG, "setState", true);
        ImageView imageView;

        // 録音アニメーションの設定
        imageView = (ImageView)activity.findViewById(R.id.imageview_rec_animation);

        if (null != imageView) {
            // アニメーションの設定
        	imageView.setBackgroundResource(R.anim.record_animation);
            // Same order as onConfigurationChanged: capture the animation first, then show the
            // still start image.
            activity.recAnimation = (AnimationDrawable) imageView.getBackground();

            // 表示画像の設定
            imageView.setBackgroundResource(R.drawable.img_record_start);
        } else {
        	Logger.logError(TAG, "setState",
                    "Error : RecAnimation is null");
        }

		Logger.logEnd(TAG, "setState", true);
	}
}
