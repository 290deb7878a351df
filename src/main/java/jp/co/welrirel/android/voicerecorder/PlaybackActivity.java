/*
 * Drives the voice-recording playback screen by resolving a content URI from the launching intent
 * or saved state, reading its metadata through the content resolver, preparing a VoicePlayer on
 * it, and keeping the seek bar, time labels, play/pause button, animation and screen wake lock in
 * step with playback. Nearly every UI, media and dialog callback is forwarded to pressState, whose
 * current handler changeState swaps among the stop, play and paused state objects. The fields
 * durationTime, playingTime, fileFullPath and fileLength carry the file's data between analyzeUri,
 * preparePlayer, the display methods and the save/restore path. Player failures run one shared
 * sequence: stop playback, disable the controls, clear the URI and show a warning.
 */
package jp.co.welrirel.android.voicerecorder;

import static jp.co.welrirel.android.voicerecorder.Logger.logDebug;
import static jp.co.welrirel.android.voicerecorder.Logger.logEnd;
import static jp.co.welrirel.android.voicerecorder.Logger.logEndWithResult;
import static jp.co.welrirel.android.voicerecorder.Logger.logError;
import static jp.co.welrirel.android.voicerecorder.Logger.logException;
import static jp.co.welrirel.android.voicerecorder.Logger.logStart;
import static jp.co.welrirel.android.voicerecorder.Logger.logVerbose;
import static jp.co.welrirel.android.voicerecorder.Logger.logWarning;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore.Audio;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.android.cm.util.ExternalContentsControlAPI;
import jp.co.welrirel.android.os.SystemProperties;

/**
 * pressState, currentUri, callerMode, orientation and softButtonContainer are not declared here and
 * come from AbstractActivity. This class registers itself as the click, long-click, touch, seek
 * bar, dialog and media listener, and each of those callbacks hands the event to pressState.
 */
public class PlaybackActivity extends AbstractActivity {

    /**
     * The lock is static, so every instance of this activity shares it. acquireWakeLock always
     * releases the old lock before it stores a new one, and releaseWakeLock releases the lock and
     * sets the field to null, so this field never holds more than one lock at a time.
     */
    static private PowerManager.WakeLock wakeLock = null; // WakeLock

    /**
     * Taken from the background of the animation ImageView. It is fetched again in attachControls,
     * startPlayer and restartPlayer each time that background is set to the animation resource.
     */
    AnimationDrawable animation;

    //
    // Restore Keys
    //
    private          final String keyUri                = "SaveInstanceUri";
    /**
     * restoreSavedState reads this key only when the primary URI entry is null. Only deleteFile
     * clears backupUri.
     */
    private          final String keyBackupUri          = "SaveInstanceUriBf";
    /**
     * Saved with the URI so that a recreated activity can call setPlayerDisable in attachControls
     * when no playable content was loaded.
     */
    private          final String keyPlayerEnabled      = "SaveInstancePlayerEnable"; // プレイヤー有効無効フラグキー
    private          final String keyDispDialog         = "SaveInstanceDispDialog";   // ダイアログ表示フラグ

    //
    // Other
    //
    private          final String sendObexAction = "jp.co.welrirel.android.intent.action.SEND_OBEX";

    /**
     * Progress is kept in whole seconds: the max is durationTime / 1000 and the progress is
     * playingTime / 1000. Multiply by 1000 to turn a progress value back into a seek position, as
     * attachControls does.
     */
    SeekBar seekBar;

    /**
     * changeState installs these three handlers into pressState for the codes 0, 1 and 2. Each
     * handler is given this activity when it is created.
     */
    private PlaybackStopState      stopState    = new PlaybackStopState(this);     //停止
    private PlaybackPlayState      playingState = new PlaybackPlayState (this);    //再生中
    private PausedPlaybackState    pausedState  = new PausedPlaybackState(this);   //一時停止

    /**
     * preparePlayer replaces this object on every call, and releasePlayer sets it to null. Most
     * methods check for null and only log, so callers must cope with no player after deleteFile or
     * onBatteryLow until preparePlayer runs again.
     */
    VoicePlayer             mediaPlayer             = null;

    /**
     * drawEditTitleDialog builds a new one on every call, and forceCloseAllWindow dismisses it if
     * it is showing.
     */
    public TitleEditDialog editTitleDialog=null;    //タイトル設定ダイアログ
    /**
     * Holds whichever dialog createDeleteDialog built last. onDismiss compares the dismissed
     * dialog with this field to clear it and remove managed dialog 0.
     */
    public Dialog deleteDialog=null;                //削除ダイアログ
    /**
     * Works like deleteDialog but for managed dialog 1. onSaveInstanceState also checks whether it
     * is showing.
     */
    private Dialog detailInfoDialog=null;           //詳細情報ダイアログ
    /**
     * onCancel finishes the whole activity when the cancelled dialog is this one.
     */
    public AlertDialog errorDialog=null;            //共通のエラーダイアログ
    /**
     * Kept so that showStorageErrorDialog does not create a second dialog while one is already
     * showing.
     */
    private AlertDialog storageErrorDialog = null;  //ストレージエラーメッセージダイアログ
    /**
     * Built by onCreateDialog for id 3. Its OK button runs a StopRecordDeleteClickListener.
     */
    public AlertDialog recordTimeDialog = null;     //録音時間エラーダイアログ

    // 再生位置表示用タイマー
    private PositionHandler positionHandler = new PositionHandler(this);
    // 連続スキップ用ハンドラー
    private SkipHandler continuousHandler = new SkipHandler(this);

    /**
     * Set from getDuration in preparePlayer. drawPlaybackTime uses it to cap the shown current
     * time, and seekPlayerFromCurrent clamps seeks to its whole-second floor. deleteFile resets it
     * to 0.
     */
    private int durationTime = 0;           // 総再生時間(ミリ秒)
    /**
     * Only updatePlaybackDisplay, initPlaybackPos and restoreSavedState change it. onResume seeks
     * each new player to this value, so it carries the position across pause and resume.
     */
    private int playingTime  = 0;           // 現在の再生時間(ミリ秒)

    /**
     * The byte length measured from fileFullPath when analyzeUri runs, or -1 when that path is
     * null or missing. isFileUnchanged compares it with a new measurement.
     */
    private long fileLength = 0;    // ファイルサイズ
    private Uri backupUri=null;

    // 前画面から取得したファイル情報
    String fileName = null;
    /**
     * Display strings filled by analyzeUri or restored from saved state. setPlayInfoText replaces
     * empty values with placeholder text and stores that text back into these fields.
     */
    String fileTitle = null;
    String fileDate = null;
    String fileSize = null;
    /**
     * File-system path from the media DATA column. startPlayer and restartPlayer will not play
     * when no file exists at this path, and isSdContents sorts storage by its prefix.
     */
    String fileFullPath = null;

    /**
     * setDialogPending sets it, for example to true just before the file list activity is started
     * for a result. It is saved and restored through the instance parcelable.
     */
    private boolean dialogPending = false;

    /**
     * Shows whether the playback controls are usable. It gates the options menu, onMenuOpened, the
     * seek bar reset in onProgressChanged, and whether attachControls redraws the file info.
     */
    private boolean playerEnabled = false; // プレイヤー有効無効フラグ

    /**
     * 再生画面に表示するテキスト情報を設定する
     * 
     */
    private void setPlayInfoText() {
        // Because empty values are written back into the fields as placeholders, later readers see
        // the placeholder text and not null. For example, drawEditTitleDialog seeds the edit
        // dialog with fileTitle.
        logStart("PlaybackActivity", "setPlayInfoText", true);
        
        // タイトル
        if (TextUtils.isEmpty(fileTitle)) {
            fileTitle = getString(R.string.str_play_not_selected);  //データなしなので選択されていない
        }
        
        // findViewById returns null when the current layout has no such view, and the text is then
        // skipped.
        TextView tv = (TextView) findViewById(R.id.textview_play_file_name);
        if(tv != null){
            tv.setText(fileTitle);
        }
        
        // 日付
        if (TextUtils.isEmpty(fileDate)) {
            fileDate = getString(R.string.str_play_no_date);
        }
        tv = (TextView) findViewById(R.id.textview_play_date);
        if(tv != null){
            tv.setText(fileDate);
        }
        
        // サイズ
        if (TextUtils.isEmpty(fileSize)) {
            fileSize = getString(R.string.str_play_no_size);
        }
        tv = (TextView) findViewById(R.id.textview_play_size);
        if(tv != null){
            tv.setText(fileSize);
        }
        
        logEnd("PlaybackActivity", "setPlayInfoText", true);
    }

    /**
     * 現在の再生時間を表示する
     * 
     */
    private void drawPlaybackTime() {
        logStart("PlaybackActivity", "drawPlaybackTime", true);
        
        TextView tv = (TextView) findViewById(R.id.textview_play_now_time);
        if (tv != null) {
        
            // When playingTime is past durationTime, for example 62000 against 61000, the current
            // label copies the text the total label shows at this moment, before it is rewritten
            // below. Without this the labels would read 00:01:02 against 00:01:01.
            if (playingTime > durationTime) {
                logDebug("PlaybackActivity", "drawPlaybackTime", "NowTotalTime is over to MaxDuration");
                TextView Playtotaltime_tv = (TextView) findViewById(R.id.textview_play_total_time);
                if (Playtotaltime_tv != null) {
                    // [総再生時間]エリアの表示時間を[現在の再生時間]にコピーする
                    tv.setText(Playtotaltime_tv.getText());
                } else {
                    logError("PlaybackActivity", "drawPlaybackTime", "PlayTotalTimeView error");
                }
            } else {
                // The current time uses the localized format resource. For example, 3725000 ms
                // splits into 1, 2 and 5, which are passed as three arguments.
                int[] tmpTimes = splitMillisToHms(playingTime);
                Object[] args = {tmpTimes[0], tmpTimes[1], tmpTimes[2]};
                tv.setText(String.format(getString(R.string.str_uni_print_time), args));
            }
            
        }
        //
        // 総再生時間にも書き込み
        //
        tv = (TextView) findViewById(R.id.textview_play_total_time);
        if(tv != null){
            // The total label always uses a fixed two-digit pattern, so 3725000 ms shows as
            // 01:02:05.
            int[] tmpTimes = splitMillisToHms(durationTime);
            Object[] args = {tmpTimes[0], tmpTimes[1], tmpTimes[2]};
            tv.setText(String.format("%02d:%02d:%02d", args));
        }
        logEnd("PlaybackActivity", "drawPlaybackTime", true);
    }

    /**
     * Does nothing when no lock is held, so the pause, stop and teardown paths can call it
     * whatever the current state.
     */
    private void releaseWakeLock(){
        logStart("PlaybackActivity", "releaseWakeLock", true);

        if(wakeLock != null){           
            wakeLock.release();
            wakeLock=null;
        }
        logEnd("PlaybackActivity", "releaseWakeLock", true);
    }

    /**
     * The shared recovery for a player failure: stop playback and the UI activity, disable the
     * controls, forget the current content, then show a warning. The three handlers below run the
     * same sequence for other exception types.
     */
    private void catchIllegalArgumentException(){
        logStart("PlaybackActivity", "catchIllegalArgumentException", true);
        
        releaseApp();
        setPlayerDisable();
        clearCurrentUri();
        drawWarningPopup(R.string.str_uni_error_other);
        
        logEnd("PlaybackActivity", "catchIllegalArgumentException", true);
    }

    /**
     * Same recovery sequence, run when the player rejects a call in its current state, for example
     * a seek or start.
     */
    private void catchIllegalStateException(){
        logStart("PlaybackActivity", "catchIllegalStateException", true);
        releaseApp();
        setPlayerDisable();
        clearCurrentUri();
        drawWarningPopup(R.string.str_uni_error_other);
        logEnd("PlaybackActivity", "catchIllegalStateException", true);
    }

    /**
     * Same recovery sequence, run when prepare() fails with an I/O error.
     */
    private void catchPrepareIoException(){
        logStart("PlaybackActivity", "catchPrepareIoException", true);
        releaseApp();
        setPlayerDisable();
        clearCurrentUri();
        drawWarningPopup(R.string.str_uni_error_other);
        logEnd("PlaybackActivity", "catchPrepareIoException", true);
    }

    /**
     * Releases any lock already held through the shared field first, so repeated startPlayer or
     * restartPlayer calls never stack locks.
     */
    private void acquireWakeLock(Context context){
        logStart("PlaybackActivity", "acquireWakeLock", true);

        if(wakeLock != null){
            wakeLock.release();
            wakeLock=null;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // 画面を点灯させてから、減光状態のWakeLockに切り替える
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "PlaybackActivity00");
        wakeLock.acquire();
        
        wakeLock.release();
        // The field ends up holding the dim-screen lock, which releaseWakeLock drops on pause,
        // stop or teardown.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "PlaybackActivity01");
        wakeLock.acquire();
        
        logEnd("PlaybackActivity", "acquireWakeLock", true);    
    }

    /**
     * Called from onCreate after the seek bar has been looked up. The URI is re-analyzed first so
     * the metadata is current, and the values from the parcelable then overwrite those fields.
     */
    private void restoreSavedState(Bundle state){
        logStart("PlaybackActivity", "onCreate_Saved", true);

        Uri uri = null;
        if(state != null){           
            uri = state.getParcelable(keyUri);
            if(uri == null){
                uri = state.getParcelable(keyBackupUri);
            }
            if(uri != null){                   
                logDebug("PlaybackActivity", "onCreate_Saved", "URI : " + uri.toString());
                if( true == setCurrentContentUri(uri) ){
                    analyzeUri();
                }
            }

            // Read with a default of false, so a bundle without the flag leaves the player
            // disabled.
            playerEnabled = state.getBoolean(keyPlayerEnabled,false); // プレイヤー有効無効フラグ

            // onSaveInstanceState always writes this entry, and this method uses it without a null
            // check.
            PlayBackSaveInstance ps = state.getParcelable("PlayBackSaveInstance");

            fileDate = ps.fileDate;
            fileName = ps.fileName;
            fileSize = ps.fileSize;
            fileTitle = ps.fileTitle;
            fileFullPath =ps.fileFullPath;
            // The state is applied before durationTime and playingTime are restored.
            // onSaveInstanceState saves a playing or unknown state as 2, so the activity comes
            // back in the stopped or paused handler, never the playing one.
            changeState(ps.state);
            durationTime =ps.durationTime;
            playingTime =ps.playingTime;
            fileLength =ps.fileLength;
            dialogPending=ps.dialogPending;

            // The play icon is shown because a restored activity has no running playback.
            ImageButton btn_play_pause = (ImageButton) findViewById(R.id.button_play_play_pause);
            if(btn_play_pause != null){
                clearBackground(btn_play_pause);
                btn_play_pause.setImageResource(R.drawable.play_button);
            } else {
                logError("PlaybackActivity", "onCreate_Saved", "Error : PauseButton is null");
            }    

            // Seek bar progress is in seconds, so 45300 ms gives 45.
            drawPlaybackTime();
            seekBar.setProgress(playingTime / 1000);
        }
        logEnd("PlaybackActivity", "onCreate_Saved", true);
    }

    /**
     * Returns false for a null path without creating a File object.
     */
    private boolean checkFileExists(String path){
        logStart("PlaybackActivity", "checkFileExists", true);
        logDebug("PlaybackActivity", "checkFileExists", "fileName : " + path);
        if(null == path) return false;
        File file = new File(path);
        boolean ret = file.exists();
        logEndWithResult("PlaybackActivity", "checkFileExists", ret, true);
        return ret;
    }

    /**
     * Same recovery sequence as the other player failures, run when setDataSource is refused
     * access to the content.
     */
    private void catchSecurityException(){
        logStart("PlaybackActivity", "catchSecurityException", true);
        releaseApp();
        setPlayerDisable();
        clearCurrentUri();
        drawWarningPopup(R.string.str_uni_error_other);
        logEnd("PlaybackActivity", "catchSecurityException", true);
    }

    /**
     * Only shows the popup, so the player is left as it was.
     */
    private void catchRemoteException(){
        logStart("PlaybackActivity", "catchRemoteException", true);
        drawWarningPopup(R.string.str_uni_error_other);
        logEnd("PlaybackActivity", "catchRemoteException", true);
    }

    /**
     * Loads the intent's data URI, reads its metadata, then prepares and starts playback at once.
     * setCurrentContentUri rejects URIs that are not absolute. With no usable URI or no mounted
     * storage, preparePlayer returns false and the controls are disabled.
     */
    private void initFromIntent(){
        logStart("PlaybackActivity", "onCreate_NotSaved", true);

        // Intentを取得
        Intent intent = getIntent();
        Uri uri = null;
        if(intent != null){
            uri = intent.getData();
            if(uri != null){
                logDebug("PlaybackActivity", "onCreate_NotSaved", "URI : " + uri.toString());
                if( true == setCurrentContentUri(uri) ){
                    analyzeUri();
                }
            }
        }
        /* プレイヤー準備*/
        if(true == preparePlayer()){
            startPlayer();
        } else {
            setPlayerDisable();
            logError("PlaybackActivity", "onCreate_NotSaved", "Error : preparePlayer is failed");
        }
        logEnd("PlaybackActivity", "onCreate_NotSaved", true);
    }

    /**
     * Returns the id of the first of the four playback controls that has focus, or 0 when none
     * does. onConfigurationChanged calls it before replacing the layout so that focus can be
     * restored afterward.
     */
    private int findFocusedControlId(){
        int focusId = 0;
        int[] i_ids={R.id.button_play_rew,R.id.button_play_play_pause,
                R.id.button_play_ff,R.id.seekbar_play_positon};
        int i_size=i_ids.length;
        int i_counter=0;
        for (i_counter=0; i_counter<i_size;i_counter++){
            if (true==super.findViewById(i_ids[i_counter]).isFocused()){
                focusId=i_ids[i_counter];
                break;
            }
        }
        return focusId;
    }

    /**
     * Gives the controls of a newly inflated layout their images, listeners and current values. It
     * must run after every setContentView, because the new views have no listeners or state.
     */
    private void attachControls() {
        //
        // 巻き戻し処理
        //
        ImageButton btn_play_rew = (ImageButton) findViewById(R.id.button_play_rew);
        if(btn_play_rew != null){
            clearBackground(btn_play_rew);
            btn_play_rew.setImageResource(R.drawable.rewind_button);
            btn_play_rew.setOnClickListener(this);
            // The rewind and fast-forward buttons also get long-click and touch listeners, which
            // the state handlers use for continuous skipping while the button is held.
            btn_play_rew.setOnLongClickListener(this);  // for 連続スキップ
            btn_play_rew.setOnTouchListener(this);  // for 連続スキップ
        } else {
            logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : PlayRewButton is null");
        }
        //
        // 再生
        //
        ImageButton btn_play_pause = (ImageButton) findViewById(R.id.button_play_play_pause);
        if(btn_play_pause != null){
            clearBackground(btn_play_pause);
            // The icon follows the player's real state, so a layout rebuilt during playback shows
            // pause.
            if( mediaPlayer != null && mediaPlayer.isPlaying()){
                // 再生中の場合は一時停止ボタンを表示する
                btn_play_pause.setImageResource(R.drawable.pause_button);
            }else{
                // 停止中の場合は再生ボタンを表示する
                btn_play_pause.setImageResource(R.drawable.play_button);
            }
            btn_play_pause.setOnClickListener(this);
        } else {
            logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : PauseButton is null");
        }
        //
        // 早送り処理
        //
        ImageButton btn_play_ff = (ImageButton) findViewById(R.id.button_play_ff);
        if(btn_play_ff != null){
            clearBackground(btn_play_ff);    
            btn_play_ff.setImageResource(R.drawable.fast_forward_button);

            btn_play_ff.setOnClickListener(this);
            btn_play_ff.setOnLongClickListener(this);// for 連続スキップ
            btn_play_ff.setOnTouchListener(this);// for 連続スキップ
        } else {
            logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : PlayOffButton is null");
        }
        //
        // アニメーション用Imageビュー
        //
        ImageView anim = (ImageView)findViewById(R.id.ImageViewAnimation);

        if(anim != null) {
            anim.setBackgroundResource(R.anim.playback_animation);
            // The drawable has to be fetched again because the ImageView belongs to the new
            // layout.
            animation = (AnimationDrawable)anim.getBackground();
        } else {
            logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : PlayAnimation is null");
        }
        //
        // シークバー
        //
        seekBar = (SeekBar)findViewById(R.id.seekbar_play_positon);
        if(seekBar != null){
            seekBar.setOnSeekBarChangeListener(this);
            // Max and progress are in seconds, so a duration of 125400 ms gives a max of 125.
            seekBar.setMax(durationTime / 1000);
            seekBar.setProgress(playingTime / 1000);
        } else {
            logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : SeekBar is null");
        }

        /*
         * 再生可能時はテキスト情報と再生時間を再表示する。プレイヤーが無効な場合は無効表示にする
         */
        if (true == isPlayerEnable()) {
            // テキスト要素設定
            setPlayInfoText();
            drawPlaybackTime();
            
            TextView tv = (TextView) findViewById(R.id.textview_play_total_time);
            if (tv != null) {
                int[] i_tmpTimes = splitMillisToHms(durationTime);
                Object[] args = {i_tmpTimes[0], i_tmpTimes[1], i_tmpTimes[2]};
                tv.setText(String.format("%02d:%02d:%02d", args));
            } else {
                logError("PlaybackActivity", "attachImageAndListenerToNewLayout", "Error : TotalTimeView is null");
            }
            
            // 連続スキップ中の場合は終了し、シークバー位置へシークする
            if (true == isContinuousFRNow()){
                // A continuous skip that was running when the layout was rebuilt is ended, and the
                // player jumps to the position the seek bar reached. The progress is in seconds,
                // so it is scaled to milliseconds.
                endContinuousFR();

                seekPlayer(getSeekBarProgress()*1000);
            }
        } else {
            setPlayerDisable();
        }
    }

    /**
     * Builds and shows a new dialog only when none is showing. It returns the field in either
     * case, so onCreateDialog id 2 always gets a dialog object.
     */
    private Dialog showStorageErrorDialog(){
        if(storageErrorDialog == null || !storageErrorDialog.isShowing()){
            // The removable-storage message is used when no usable storage exists or the content
            // is on the SD path; otherwise the internal-memory message is used.
            int messageId = !hasUsableStorage() || isSdContents() ?
                    R.string.str_rec_error_microSd_unavailable : R.string.str_rec_error_phoneMemory_unavailable;
            storageErrorDialog=new AlertDialog.Builder(this)
            .setTitle(R.string.str_dialog_title_error)
            .setMessage(messageId)
            .setPositiveButton(R.string.str_uni_ok,okListener)
            .create();
            // The icon is set only below Lollipop, and the other dialogs in this class follow the
            // same rule.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                storageErrorDialog.setIcon(R.drawable.ic_cross);
            }
            storageErrorDialog.show();
        }
        return storageErrorDialog;
    }

    /**
     * Returns the file length in bytes, -1 for a null path or a missing file, and 0 for an empty
     * file.
     */
    private long checkFileSize(String path) {
        logStart("PlaybackActivity", "checkFileSize", true);
        logDebug("PlaybackActivity", "checkFileSize", "fileName : " + path);
        long length = -1;
        if(null == path) return length;
        File file = new File(path);
        if(file.exists()){
            length = file.length();
            logDebug("PlaybackActivity", "checkFileSize", "size : " + String.valueOf(length));
        }
        return length;
    }

// ▼▼___________▼▼___________▼▼   ヘルパーメソッド    ▼▼___________▼▼___________▼▼___________▼▼

    private int[] splitMillisToHms(int millis) {
        /* 時間情報部分*/
        int[] i_tmpTimes = new int[3];
        // The value is cut down to whole seconds first, then split. For example, 3725999 ms
        // becomes 3725 s, which gives 1 h, 2 min and 5 s. Hours do not wrap, so 90000000 ms gives
        // 25.
        i_tmpTimes[0] = millis / 1000 / 3600;
        i_tmpTimes[1] = (millis / 1000 % 3600) / 60;
        i_tmpTimes[2] = millis / 1000 % 3600 % 60;
        return i_tmpTimes;
    }

    /**
     * 自動スキップ前の一時停止処理を行う
     * 
     * @return 実行結果（true）　成功　（false）失敗
     */
    public boolean pausePlayerForSeek() {
        // The position timer is stopped first, and the player is paused only if it is playing.
        // Unlike pausePlayer, this leaves the state, icon, animation and wake lock unchanged. The
        // result is true only when a pause actually happened.
        logStart("PlaybackActivity", "pausePlayer_forSeek", true);

        boolean isPause = false;

        if (positionHandler.isRunning()) {
            positionHandler.stop();
        }

        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                try{
                    mediaPlayer.pause();
                    isPause = true;
                }catch(IllegalStateException e){
                    logException("PlaybackActivity", "pausePlayer_forSeek", "", e);
                    catchIllegalStateException();
                    isPause = false;
                }
            }
        }else{
            logError("PlaybackActivity", "pausePlayer_forSeek", "Error : MediaPlayer is null");
        }
        logEnd("PlaybackActivity", "pausePlayer_forSeek", true);
        return isPause;
    }

    /**
     * 停止処理を行う
     * 
     */
    public boolean standbyPlayer(){
        // Returns to the start without releasing the player: it seeks to 0, drops the wake lock,
        // stops the animation and timer, shows the play icon and the still frame, and enters the
        // stopped state. The result reflects only the seek; the UI reset still runs after a failed
        // seek. With no player nothing is reset and false is returned.
        boolean ret = false;
        logStart("PlaybackActivity", "standbyPlayer", true);
        if(mediaPlayer == null){
            logError("PlaybackActivity", "standbyPlayer", "Error : MediaPlayer is null");
        } else {
            try{
                mediaPlayer.seekTo(0);
                ret = true;
            }catch(IllegalStateException e){
                logException("PlaybackActivity", "standbyPlayer", "", e);
                catchIllegalStateException();
                ret = false;
            }
            releaseWakeLock();
            
            //再生停止に共通の処理
            //アニメーション停止
            animation.stop(); 
            //タイマー停止
            positionHandler.stop();
            
            if(animation.isRunning()){
                animation.stop();
            }
            
            if(positionHandler.isRunning()){
                positionHandler.stop();
            }
            
            ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);            
            if (btn_play_pause != null) {
                clearBackground(btn_play_pause);
                btn_play_pause.setImageResource(R.drawable.play_button);
            }else{
                logError("PlaybackActivity", "standbyPlayer", "Error : PauseButton is null");
            }
            
            ImageView anim = (ImageView) findViewById(R.id.ImageViewAnimation);
            if (anim != null) {
                // Replacing the background with a static image leaves the animation field pointing
                // at the earlier drawable until the next start or rebuild sets it again.
                anim.setBackgroundResource(R.drawable.img_playback_anim_01);
            } else {
                logError("PlaybackActivity", "standbyPlayer", "Error : PlayAnimation is null");
            }
            
            // 停止ステートに変更
            changeState(0);
            
            logEnd("PlaybackActivity", "standbyPlayer", true);
        }
        return ret;
    }

    /**
     * Steps back one second from the current position; seekPlayerFromCurrent clamps the result at
     * zero.
     */
    public boolean seekDefaultRewind(){
        logStart("PlaybackActivity", "seekDefaultRewind", true);
        boolean ret = seekPlayerFromCurrent(-1000);
        logEnd("PlaybackActivity", "seekDefaultRewind", true);
        return ret;
    }

    /**
     * Steps forward one second; the result is capped at the whole-second floor of the duration.
     */
    public boolean seekDefaultFastForward(){
        logStart("PlaybackActivity", "seekDefaultFastForward", true);
        boolean ret = seekPlayerFromCurrent(1000);
        logEnd("PlaybackActivity", "seekDefaultFastForward", true);
        return ret;
    }

    /**
     * Stops and frees the player and sets the field to null. Seeks and starts then log the null
     * player until preparePlayer builds a new one.
     */
    public void releasePlayer(){
        logStart("PlaybackActivity", "releasePlayer", true);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        logEnd("PlaybackActivity", "releasePlayer", true);
    }

    /**
     * Same as releaseApp, but the result is discarded.
     */
    public void resetApp(){
        logStart("PlaybackActivity", "resetApp", true);
        releaseApp();
        logEnd("PlaybackActivity", "resetApp", true);
    }

    /**
     * Stops the animation, timer and playback, resets the button and drops the wake lock. Unlike
     * releasePlayer, it keeps the player object. The state becomes stopped only when a player
     * exists and stop succeeds. It returns false only if stop throws, and the state is then left
     * as it was.
     */
    public boolean releaseApp(){
        boolean ret = false;
        logStart("PlaybackActivity", "releaseApp", true);

        if(animation != null){
            if(animation.isRunning()){
                animation.stop(); 
            }
        }

        if(positionHandler != null){
            if(positionHandler.isRunning()){
                positionHandler.stop();
            }
        }

        ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);

        if (btn_play_pause != null) {
            clearBackground(btn_play_pause);
            btn_play_pause.setImageResource(R.drawable.play_button);
        }else{
            logError("PlaybackActivity", "releaseApp", "Error : PauseButton is null");
        }

        releaseWakeLock();

        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
            }catch(IllegalStateException exception){
                logException("PlaybackActivity", "releaseApp", "", exception);
                return false;
            }

            changeState(0);
        }

        ret = true;
        logEnd("PlaybackActivity", "releaseApp", true);

        return ret;
    }

    public void setPlayerEnable(){
        logStart("PlaybackActivity", "setPlayerEnable", true);

        // The seek bar is used without a null check, so the current layout must contain it.
        SeekBar seek = getSeekBar();
        seek.setEnabled(true);
        seek.setFocusable(true);

        // 巻き戻し処理
        ImageButton btn_play_rew=(ImageButton)findViewById(R.id.button_play_rew);
        if(btn_play_rew != null){
            btn_play_rew.setEnabled(true);
            btn_play_rew.setFocusable(true);
        }else{
            logError("PlaybackActivity", "setPlayerEnable", "Error : RewButton is null");
        }

        // 再生
        ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);
        if (btn_play_pause != null) {
            btn_play_pause.setEnabled(true);
            btn_play_pause.setFocusable(true);
        }else{
            logError("PlaybackActivity", "setPlayerEnable", "Error : PauseButton is null");
        }

        // 早送り処理
        ImageButton btn_play_ff=(ImageButton)findViewById(R.id.button_play_ff);
        if(btn_play_ff != null){
            btn_play_ff.setEnabled(true);
            btn_play_ff.setFocusable(true);
        }else{
            logError("PlaybackActivity", "setPlayerEnable", "Error : FFButton is null");
        }
        setPlayInfoText();
        drawPlaybackTime();
        // The flag is set before invalidateOptionsMenu, so setEnabledMenuItem runs again with the
        // new value.
        playerEnabled=true;
        
        invalidateOptionsMenu();
        logEnd("PlaybackActivity", "setPlayerEnable", true);
    }

    public void setPlayerDisable(){
        logStart("PlaybackActivity", "setPlayerDisable", true);

        TextView tv = null;

        //
        // テキスト要素リセット
        //
        tv = (TextView) findViewById(R.id.textview_play_file_name);
        if(tv != null) tv.setText(R.string.str_play_not_selected);
        else {
            logError("PlaybackActivity", "setPlayerDisable", "Error : TitleTextView is null");
        }
        tv = (TextView) findViewById(R.id.textview_play_date);
        if(tv != null) tv.setText(R.string.str_play_no_date);
        else {
            logError("PlaybackActivity", "setPlayerDisable", "Error : DateTextView is null");
        }
        tv = (TextView) findViewById(R.id.textview_play_size);
        if(tv != null) tv.setText(R.string.str_play_no_size);
        else {
            logError("PlaybackActivity", "setPlayerDisable", "Error : SizeTextView is null");
        }
        // 再生時間の表示の初期化
        initPlaybackPos();
        // initPlaybackPos resets playingTime and the seek bar to 0, so a later onResume seeks to
        // the start. The total label is then set on its own, because drawPlaybackTime formats
        // durationTime, which may still hold the old length.
        tv =(TextView) findViewById(R.id.textview_play_total_time);
        if (tv != null) {
            tv.setText(R.string.str_uni_zero_time);
        } else {
            logError("PlaybackActivity", "setPlayerDisable", "Error : PlayTotalTime is null");
        }

        seekBar.setEnabled(false);
        seekBar.setFocusable(false);

        // 巻き戻し処理
        ImageButton btn_play_rew=(ImageButton)findViewById(R.id.button_play_rew);
        if(btn_play_rew != null){
            btn_play_rew.setEnabled(false);
            btn_play_rew.setFocusable(false);
        }else{
            logError("PlaybackActivity", "setPlayerDisable", "Error : RewButton is null");
        }

        // 再生
        ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);
        if (btn_play_pause != null) {
            btn_play_pause.setEnabled(false);
            btn_play_pause.setFocusable(false);
        }else{
            logError("PlaybackActivity", "setPlayerDisable", "Error : PauseButton is null");
        }

        // 早送り処理
        ImageButton btn_play_ff=(ImageButton)findViewById(R.id.button_play_ff);
        if(btn_play_ff != null){
            btn_play_ff.setEnabled(false);
            btn_play_ff.setFocusable(false);
        }else{
            logError("PlaybackActivity", "setPlayerDisable", "Error : FFButton is null");
        }
        // The menu is invalidated after the flag is cleared, so the next preparation hides the
        // content actions.
        playerEnabled=false;
        
        invalidateOptionsMenu();
        logEnd("PlaybackActivity", "setPlayerDisable", true);
    }

    public boolean isPlayerEnable(){
        boolean ret = playerEnabled;
        logDebug("PlaybackActivity", "isPlayerEnable", "mPlayerEnable : " + String.valueOf(ret));
        return ret;
    }

    public void drawEditTitleDialog(){
        logStart("PlaybackActivity", "drawEditTitleDialog", true);
        
        // Seeds the dialog with the current title, which may be the placeholder that
        // setPlayInfoText stored.
        editTitleDialog=new TitleEditDialog(this,this,this,fileTitle);
        
        // ダイアログ表示
        editTitleDialog.show();
        logEnd("PlaybackActivity", "drawEditTitleDialog", true);
        }

    public Dialog createDeleteDialog(){
        logStart("PlaybackActivity", "createDeleteDialog", true);
        // When content is selected, a yes/no question is built whose buttons and cancel go to this
        // activity's onClick and onCancel, and from there to pressState. Otherwise an OK-only
        // error is built. Both get the dismiss listener so that onDismiss can clear the field and
        // remove managed dialog 0.
        if(currentUri != null){
            deleteDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.str_dialog_title_question)
            .setMessage(R.string.str_play_check_delete)
            .setPositiveButton(getString(R.string.str_uni_yes), this)
            .setNegativeButton(getString(R.string.str_uni_no), this)
            .create();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                ((AlertDialog)deleteDialog).setIcon(R.drawable.ic_question);
            }
            deleteDialog.setOnCancelListener(this);
        } else {   // コンテンツが選択されていない場合
            logDebug("PlaybackActivity", "createDeleteDialog", "File is not selected");
            deleteDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.str_dialog_title_error)
            .setMessage(R.string.str_uni_error_no_file)
            .setPositiveButton(R.string.str_uni_ok,okListener)
            .create();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                ((AlertDialog)deleteDialog).setIcon(R.drawable.ic_cross);
            }
        }
        deleteDialog.setOnDismissListener(this);
        logEnd("PlaybackActivity", "createDeleteDialog", true);
        
        return deleteDialog;
    }

    public Dialog createDetailInfoDialog(){

        logStart("PlaybackActivity", "createDetailInfoDialog", true);
        
        // Works like createDeleteDialog for managed dialog 1: an error when nothing is selected,
        // otherwise a DetailInfoDialog that receives this activity.
        if(currentUri == null){
            logDebug("PlaybackActivity", "createDetailInfoDialog", "File is not selected");
            detailInfoDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.str_dialog_title_error)
            .setMessage(R.string.str_uni_error_no_file)
            .setPositiveButton(R.string.str_uni_ok,okListener)
            .create();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                ((AlertDialog)detailInfoDialog).setIcon(R.drawable.ic_cross);
            }
        } else {
            detailInfoDialog= new DetailInfoDialog(this, this, this);
        }
        detailInfoDialog.setOnDismissListener(this);
        logEnd("PlaybackActivity", "createDetailInfoDialog", true);
        return detailInfoDialog;
    }

    /**
     * Deletes the current content through the external contents API using the content resolver.
     * When nothing is selected, it shows a warning and returns false without calling the API.
     */
    public boolean deleteFile(){
        boolean ret = false;
        logStart("PlaybackActivity", "deleteFile", true);
        if( null == this.currentUri ) {    /* コンテンツが選択されていない場合*/    
            logDebug("PlaybackActivity", "deleteFile", "File is not selected");
            drawWarningPopup(R.string.str_play_not_selected);
            return ret;
        }
        String uri = this.currentUri.toString();
        ContentResolver cr = getContentResolver();
        
        //Uriからファイルを削除
        ExternalContentsControlAPI externalControl=new ExternalContentsControlAPI();
        if((uri != null)&&(cr != null)){
            ret = externalControl.delete(uri, cr);
            // On success the player is released and every file field, both URIs and the duration
            // are cleared, so a later save stores empty values and the menu logic sees no content.
            if(ret){
                /* 削除の場合*/
                logDebug("PlaybackActivity", "deleteFile", "Delete complete : " + uri);
                releasePlayer();

                this.currentUri = null;
                this.backupUri = null;

                this.fileDate = null;
                this.fileName = null;
                this.fileSize  = null;
                this.fileTitle  = null;
                this.fileFullPath = null;

                this.durationTime = 0;
            }else{
                /* 失敗した場合*/
                logError("PlaybackActivity", "deleteFile", "Error : DeleteDatabase is failed : " + uri);
            }
        }else{
            logError("PlaybackActivity", "deleteFile", "Error : URI or ContentResolver is null");
            ret = false;
        }
        logEndWithResult("PlaybackActivity", "deleteFile", ret, true);
        return ret;
    }

    protected void startActivityEMail(){
        logStart("PlaybackActivity", "startActivity_eMail", true);
        if(currentUri == null){
            // 音声が選択されていない場合
            logWarning("PlaybackActivity", "startActivity_eMail", "Warning : File-URI is null");
            drawWarningPopup(R.string.str_play_not_selected);
        }else{
            int limit;
            /* 添付メールの最大サイズ取得*/
            limit = getMailAttachMaxSize();
            // The content size comes from the file descriptor, and that value is what is compared
            // with the attachment limit.
            int fileSize = getCurrentContentSize();
            logDebug("PlaybackActivity", "startActivity_eMail", "fileSize : " + String.valueOf(fileSize));
            logDebug("PlaybackActivity", "startActivity_eMail", "limitSize : " + String.valueOf(limit));
            // 添付可能ファイルサイズオーバーチェック
            if (fileSize > limit) {
                /* エラーダイアログ表示*/
                // 添付メールの最大サイズを超えた場合
                logWarning("PlaybackActivity", "startActivity_eMail", "Error : File size is over");
                drawWarningPopup(R.string.str_play_error_size_over);
            }else{
                logDebug("PlaybackActivity", "startActivity_eMail", "URI : " + currentUri.toString());
                // The ACTION_SEND intent carries the content stream and is wrapped in EXTRA_INTENT
                // of an explicit launch of SendMailActivity, so that activity handles the send.
                Intent intent = new Intent( Intent.ACTION_SEND ); 
                intent.setType("audio/mp4"); 
                intent.putExtra(Intent.EXTRA_STREAM, currentUri);

                //インテントの作成
                Intent intentMail = new Intent();

                //インテント先アクティビティーのクラス指定
                intentMail.setClass(this, SendMailActivity.class);

                //送信用インテントを引数として渡す
                intentMail.putExtra(Intent.EXTRA_INTENT, intent);

                //インテントのスタート
                startActivity(intentMail);

                logEnd("PlaybackActivity", "startActivity_eMail", true);
            }
        }
    }

    protected void startContentsManager(){
        logStart("PlaybackActivity", "startActivity_contentsManager", true);

        // A pending dialog is flagged before the file list is opened with request code 5. Its
        // result reaches pressState through onActivityResult.
        setDialogPending(true);
        startActivityForResult(new
                Intent(this,VoiceFileListActivity.class), 5);
        logEnd("PlaybackActivity", "startActivity_contentsManager", true);
    }

    protected void startRecorder(){
        logStart("PlaybackActivity", "startActivity_recorder", true);

        // The flags bring an existing recorder activity to the front instead of creating a second
        // one.
        Intent intent = new Intent();
        
        // 多重起動回避
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        intent.setClass(this,RecordActivity.class);
        startActivity(intent);
        // When callerMode, read from the launching intent, is 1, this screen also closes after
        // opening the recorder.
        if(callerMode == 1){
            finish();
        }
        logEnd("PlaybackActivity", "startActivity_recorder", true);
    }

//##################################################
//                                                #
//            アクセッサ関連の追加メソッド        #
//                                                #
//##################################################

    /**
     * 再生シークバーのオブジェクトを取得
     * 
     * @return 再生シークバーのオブジェクト
     */
    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * 再生ファイルの状態が変化していないかを取得する
     * 
     * @return 実行結果（true）　変化していない（false）変化している
     */
    public boolean isFileUnchanged() {
        // True only if the file still exists at fileFullPath and its length equals the one
        // analyzeUri recorded. For example, recorded 20480 and now 20480 gives true; a deleted
        // file gives false at the exists check, before any size is compared.
        return true == this.checkFileExists(this.fileFullPath) && this.fileLength == this.checkFileSize(this.fileFullPath);
    }

    /**
     * SDカードにあるファイルの再生かどうかのチェックを行う
     * 
     * @return true : SDカードのコンテンツ, false : 本体内のコンテンツ
     */
    public boolean isSdContents(){
        // A null path is never treated as SD content.
        logStart("PlaybackActivity", "isSdContents", true);
        boolean ret = false;
        if( null != this.fileFullPath ) {
            final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if(hasUsableStorage()){
                // When usable storage is reported, only paths under the external_sd folder of the
                // external storage directory count as SD, for example <root>/external_sd/a.m4a.
                // Without usable storage, any path under the external storage root counts.
                if(this.fileFullPath.indexOf(basePath + "/external_sd") == 0){
                    ret = true;
                }
            } else {
                if(this.fileFullPath.indexOf(basePath) == 0){
                    ret = true;
                }
            }
        }
        logDebug("PlaybackActivity", "isSdContents", "ret : " + ret);
        logEnd("PlaybackActivity", "isSdContents", true);
        return ret;
    }    

    @Override
    protected final int getContentLayoutId() {
        return R.layout.playback_soft_button;
    }
    
    @Override
    public void onMediaStateChanged(Context context, Intent intent) {
        logStart("PlaybackActivity", "onReceive_Media", true);
        // Media broadcasts go to the state handler only when they can affect this content: there
        // is no usable storage, or the file is on SD.
        if(!hasUsableStorage() || isSdContents() == true){
            pressState.onReceive(context, intent);
            logEnd("PlaybackActivity", "onReceive_Media", true);
        }
    }

    /**
     * Called from onPrepareOptionsMenu every time the menu is prepared. Ordinary items follow
     * playerEnabled. A send item is hidden regardless of the flag when the device lacks the
     * matching system feature.
     */
    public void setEnabledMenuItem(Menu menu){
        logStart("PlaybackActivity", "setEnabledMenuItem", true);

        // プレイヤー状態　
        boolean enable = isPlayerEnable();
        logDebug("PlaybackActivity", "setEnabledMenuItem", "isPlayerEnable : " + String.valueOf(enable));

        // 端末の機能有無を取得
        PackageManager pm = getPackageManager();
        boolean hasIrobex = pm.hasSystemFeature("jp.co.welrirel.android.software.irobex");
        boolean hasFelicaObex = pm.hasSystemFeature("jp.co.welrirel.android.software.felicaobex");
        boolean hasBluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        boolean isDocomo = false;
        // The brand comparison ignores case. When it matches, the infrared item is hidden even
        // though the feature is present.
        String manufacturer = SystemProperties.get("ro.product.brand");
        if(manufacturer.equalsIgnoreCase("DOCOMO")){
            isDocomo = true;
        }

        //=========================================================================================================
        // メニューの要素状態変更
        //=========================================================================================================
        MenuItem item;

        /* メール添付*/
        item = menu.findItem(R.id.menu_play_e_mail);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }
        /*ファイル削除*/    
        item = menu.findItem(R.id.menu_play_delete);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }
        /* IrDA送信*/
        item = menu.findItem(R.id.menu_play_send_obex);
        if(item != null){
            // Hidden when the irobex feature is missing or the brand matches; otherwise it follows
            // the player flag.
            if (false == hasIrobex || isDocomo == true){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }
        
        /* Bluetooth送信*/
        item = menu.findItem(R.id.menu_play_send_bluetooth);
        if(item != null){
            if(false == hasBluetooth){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }
        
        /* IC送信(FeliCa)*/
        item = menu.findItem(R.id.menu_play_send_ic);
        if(item != null){
            if(false == hasFelicaObex){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }

        /* 詳細情報*/
        item = menu.findItem(R.id.menu_play_detail_info);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }
        
        /* 送信*/
        item = menu.findItem(R.id.menu_play_send);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }

        // ナビ用メニューは方向キー搭載時のみ有効
        final int naviFlag = getResources().getConfiguration().navigation;
        // For the navigation copies of the items, the flag is forced to false unless the device
        // has a D-pad. Every branch below then hides them, so touch-only devices never show them.
        enable = Configuration.NAVIGATION_DPAD == naviFlag ? enable : false;

        /* メール添付*/
        item = menu.findItem(R.id.menu_play_e_mail_navi);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }
        /* ファイル削除*/    
        item = menu.findItem(R.id.menu_play_delete_navi);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }
        /* IrDA送信*/
        item = menu.findItem(R.id.menu_play_send_obex_navi);
        if(item != null){
            if (false == hasIrobex || isDocomo == true){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }
        
        /* Bluetooth送信*/
        item = menu.findItem(R.id.menu_play_send_bluetooth_navi);
        if(item != null){
            if(false == hasBluetooth){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }
        
        /* IC送信(FeliCa)*/
        item = menu.findItem(R.id.menu_play_send_ic_navi);
        if(item != null){
            if(false == hasFelicaObex){
                item.setVisible(false);
            }else{
                item.setEnabled(enable);
                item.setVisible(enable);
            }
        }
    
        /* 送信*/
        item = menu.findItem(R.id.menu_play_send_navi);
        if(item != null){
            item.setEnabled(enable);
            item.setVisible(enable);
        }

        //=========================================================================================================

        logEnd("PlaybackActivity", "setEnabledMenuItem", true);
    }

    /**
     * Maps 0, 1 and 2 to the stop, play and paused handlers. For any other code the handler is
     * left unchanged and false is returned.
     */
    public boolean changeState(int stateCode) {
        logStart("PlaybackActivity", "changeState", true);
        logDebug("PlaybackActivity", "changeState", "state : " + String.valueOf(stateCode));
        boolean ret = false;
        switch (stateCode) {
        case 0:
            pressState.setState(stopState);
            ret = true;
            break;
        case 1:
            pressState.setState(playingState);
            ret = true;
            break;
        case 2:
            pressState.setState(pausedState);
            ret = true;
            break;
        default:
            logError("PlaybackActivity", "changeState", "Error : state is wrong");
            ret = false;
            break;
        }
        // onStartState runs even for an unknown code, so the current handler is entered again.
        pressState.onStartState();
        logEnd("PlaybackActivity", "changeState", true);
        return ret;
    }

    /**
     * シークバー押下時のキーコードを処理する
     * 
     * @param keyCode キーコード
     * @param event KeyEvent
     * @return true : 処理終了, false : 処理継続
     */
    public boolean onKeyDownSeekBar(int keyCode, KeyEvent event) {

        logStart("PlaybackActivity", "onKeyDownSeekBar", true);
        logDebug("PlaybackActivity", "onKeyDownSeekBar", "keyCode : " + keyCode);
        logDebug("PlaybackActivity", "onKeyDownSeekBar", "event : " + event);

        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            SeekBar seekBar = getSeekBar();
            // Left at position 0 moves focus to the rewind button and consumes the key. At any
            // later position it skips back one second.
            if (seekBar.getProgress() > 0) {
                ret = seekDefaultRewind();
            } else {
                ImageButton rewButton = (ImageButton) findViewById(R.id.button_play_rew);
                if (rewButton != null) {
                    rewButton.requestFocus();
                } else {
                    logError("PlaybackActivity", "onKeyDownSeekBar", "Error : RewButton is null");
                }
                ret = true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            seekBar = getSeekBar();
            // Right at the maximum does nothing and returns false, so the key is left unconsumed
            // for default handling.
            if (seekBar.getProgress() < seekBar.getMax())
                ret = seekDefaultFastForward();
            break;
        default:
            ret = false;
            break;
        }
        logEndWithResult("PlaybackActivity", "onKeyDownSeekBar", ret, true);

        return ret;
    }

    public boolean setCurrentContentUri(Uri uri){
        logStart("PlaybackActivity", "setUri_currentContent", true);
        boolean ret = false;
        if((uri != null)&&(uri.isAbsolute())){
            logDebug("PlaybackActivity", "setUri_currentContent", "uri : " + uri.toString());
            this.currentUri = uri;
            this.backupUri = uri;
            ret = true;
        }else{
            logError("PlaybackActivity", "setUri_currentContent", "Error : It tried to set a wrong uri");
        }
        logEnd("PlaybackActivity", "setUri_currentContent", true);
        return ret;
    }

    @Override
    protected final int getSoftButtonLayoutId() {
        return R.layout.playback_soft_key;
    }
    
    /**
     * 再生音声の再生時間を設定する
     * 
     * @param toTime 設定する時間(ミリ秒)
     */
    public void updatePlaybackDisplay(int toTime) {
        
        logStart("PlaybackActivity", "updatePlaybackDisplay", true);
        logDebug("PlaybackActivity", "updatePlaybackDisplay", "toMilliSec : " + String.valueOf(toTime));
        //　再生時間の更新
        if(toTime < 0) {
            logWarning("PlaybackActivity", "updatePlaybackDisplay", "PlayNowTimeView error");
            // 負の値は0として扱う
            toTime = 0;
        }
        // The seek bar and labels are redrawn only when the value changes, so repeated timer ticks
        // at the same millisecond do no work.
        if(toTime != playingTime) {
            // 値が変更の場合は、再描画
            playingTime = toTime;
            
            seekBar.setProgress(playingTime / 1000);
            drawPlaybackTime(); // 再生時間描画
        }
        logEnd("PlaybackActivity", "updatePlaybackDisplay", true);
    }

    @Override
    public void onForegroundMediaStateChanged(Context context, Intent intent) {
        logStart("PlaybackActivity", "onReceive_Media_foreground", true);

        if( hasUsableStorage() == false || isSdContents() == true ) {

            // メディアの変化を受信
            String action = intent.getAction();
            // Events that are not relevant to this content are ignored by the guard above. A bad
            // removal only shows a warning and leaves the controls as they are.
            if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                drawWarningPopup(hasUsableStorage() == false || isSdContents() == true ? R.string.str_play_error_sd_out : R.string.str_play_error_phone_memory_out);
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED)) {
                // SD抜け or usb接続の場合
                if( isPlayerEnable() == true ) {
                    // The isPlayerEnable check means repeated unmount or share events disable the
                    // controls and show the popup only once.
                    setPlayerDisable();
                    drawWarningPopup(hasUsableStorage() == false || isSdContents() == true ?
                            R.string.str_rec_error_microSd_unavailable :
                            R.string.str_rec_error_phoneMemory_unavailable);
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // コンテンツ情報を再取得してプレイヤーを有効にする
                analyzeUri();

                // After a remount the metadata is read again and the controls are enabled. The
                // player itself is not prepared again here.
                setPlayerEnable();
           }
            logEnd("PlaybackActivity", "onReceive_Media_foreground", true);
        }
    }

    public void setDialogPending(boolean value) {
        dialogPending = value;
    }

    /**
     * BatteryStatusChanged処理
     * 
     */
    @Override
    void onBatteryStatusChanged(Context context, Intent intent){
        // Any battery status change runs the full pause path, including the state change and the
        // icon update.
        logStart("PlaybackActivity", "onReceive_BatteryStatusChanged", true);
        pausePlayer();
        logEnd("PlaybackActivity", "onReceive_BatteryStatusChanged", true);
    }


    /**
     * シーク処理を行う<br>
     * このメソッド内では状態変更を行わない
     * 
     * @param pos 設定するポジション(ミリ秒)
     */
    public boolean seekPlayer(int pos) {
        // Absolute seek in milliseconds. It changes neither the state nor the display. It returns
        // false when there is no player or the player rejects the call; in the second case the
        // shared failure recovery runs first.
        boolean ret = false;
        logStart("PlaybackActivity", "seekPlayer", true);
        logDebug("PlaybackActivity", "seekPlayer", "pos : " + String.valueOf(pos));
        if (mediaPlayer == null) {
            logError("PlaybackActivity", "seekPlayer", "Error : MediaPlayer is null");
        } else {
            try {
                mediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
                logException("PlaybackActivity", "seekPlayer", "", e);
                catchIllegalStateException();
                ret = false;
                return ret;
            }
            ret = true;
            logEnd("PlaybackActivity", "seekPlayer", true);
        }
        return ret;
    }

    /**
     * BatteryLow処理
     * 
     */
    @Override
    void onBatteryLow(Context context, Intent intent){
        // Full teardown on low battery: playback stops, the player is released, the display shows
        // position 0 and the stopped state is entered. onResume prepares a new player.
        logStart("PlaybackActivity", "onReceive_BatteryLow", true);
        releaseApp();
        releasePlayer();
        updatePlaybackDisplay(0); 
        seekPlayer(0);
        changeState(0);
        logEnd("PlaybackActivity", "onReceive_BatteryLow", true);
    }

    /**
     * 現在位置からの相対シークを行う<br>
     * このメソッド内では状態変更を行わない
     * 
     * @param milliSec 現在位置からの移動量(ミリ秒)
     */
    public boolean seekPlayerFromCurrent(int milliSec) {
        boolean ret = false;
        logStart("PlaybackActivity", "seekPlayerFromCurrent", true);
        logDebug("PlaybackActivity", "seekPlayerFromCurrent", "milliSec : " + String.valueOf(milliSec));
        if (mediaPlayer == null) {
            logError("PlaybackActivity", "seekPlayerFromCurrent", "Error : MediaPlayer is null");
        } else {
            // The current position is cut down to whole seconds before the step is added, so 12750
            // + 1000 gives 13000, not 13750.
            int pos = mediaPlayer.getCurrentPosition() / 1000 * 1000
                    + milliSec;
            if (pos < 0)
                pos = 0;
            // The upper bound is the duration's whole-second floor: with a duration of 13400, a
            // seek to 14000 is capped at 13000. A forward skip therefore cannot land in the last
            // partial second.
            int maxDuration = durationTime / 1000 * 1000;
            if (maxDuration < pos)
                pos = maxDuration;

            try {
                mediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
                logException("PlaybackActivity", "seekPlayerFromCurrent", "", e);
                catchIllegalStateException();
                ret = false;
                return ret;
            }
            ret = true;
            logEnd("PlaybackActivity", "seekPlayerFromCurrent", true);
        }
        return ret;
    }

    // エラーポップアップのOKボタン押下時
    private DialogInterface.OnClickListener errorOkListener=new ErrorPopupClickListener(this);


    /**
     * エラーポップアップを表示<br>
     * 
     * @param resid　表示する文字列ID
     */
    public void drawErrorPopup(int resid){
        // Unlike drawWarningPopup, the dialog is kept in errorDialog and its cancel goes to
        // onCancel, which finishes the activity for this dialog.
        logStart("PlaybackActivity", "drawErrorPopup", true);
        logDebug("PlaybackActivity", "drawErrorPopup", "string : " + this.getString(resid));

        errorDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.str_dialog_title_error)
        .setMessage(resid)
        .setPositiveButton(R.string.str_uni_ok, errorOkListener)
        .create();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            errorDialog.setIcon(R.drawable.ic_cross);
        }
        errorDialog.setOnCancelListener(this);
        errorDialog.show();
        logEnd("PlaybackActivity", "drawErrorPopup", true);
    }

    // 簡易的な処理　OKボタン
    private DialogInterface.OnClickListener okListener=new WarningPopupClickListener(this);

    /**
     * 警告ポップアップを表示<br>
     *
     */
    public void drawWarningPopup(int resid) {
        // A new dialog is created on every call and not stored, so several failures in a row each
        // show their own popup.
        logStart("PlaybackActivity", "drawWarningPopup", true);
        logDebug("PlaybackActivity", "drawWarningPopup", "string : " + this.getString(resid));
        AlertDialog warningDialog=new AlertDialog.Builder(this)
        .setTitle(R.string.str_dialog_title_error)
        .setMessage(resid)
        .setPositiveButton(R.string.str_uni_ok,okListener)
        .create();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            warningDialog.setIcon(R.drawable.ic_cross);
        }
        warningDialog.show();
        logEnd("PlaybackActivity", "drawWarningPopup", true);
    }

    private DialogInterface.OnClickListener titleEditWarningListener=new TitleEditWarningClickListener(this);

    protected void startActivityObex(int menuId){

        // Sends the current content with the SEND_OBEX action. The extras mark a single-file send
        // and name the device type.
        logStart("PlaybackActivity", "startActivity_obex", true);

        // SEND_OBEXインテントで送信する
        // STRING_SEND_TYPE   --> "SINGLE"で設定
        // STRING_DEVICE_TYPE --> "IrDA" 、"IC"、"BT"  で設定
        // BOOLEAN_ISFILE     --> ファイル送信かどうか

        if(currentUri == null){
            logDebug("PlaybackActivity", "startActivity_obex", "File is not selected");
            drawWarningPopup(R.string.str_play_not_selected); 
        }else{
            logDebug("PlaybackActivity", "startActivity_obex", "URI : " + currentUri.toString());
            Intent intent = new Intent(); 
            intent.setAction( sendObexAction );              
            intent.setDataAndType(currentUri, "audio/mp4");

            intent.putExtra("BOOLEAN_ISFILE", true);
            intent.putExtra("STRING_SEND_TYPE","SINGLE");

            int requestCodeObex = 4;

            // Infrared items use request code 3 and IC items use 6. The Bluetooth items and any
            // other menu id keep 4 and the BT type, so results can be told apart in
            // onActivityResult.
            switch (menuId) {
            // IrDA
            case R.id.menu_play_send_obex:
            case R.id.menu_play_send_obex_navi:
                requestCodeObex = 3;
                intent.putExtra("STRING_DEVICE_TYPE", "IrDA");
                break;

            // Bluetooth
            case R.id.menu_play_send_bluetooth:
            case R.id.menu_play_send_bluetooth_navi:
                intent.putExtra("STRING_DEVICE_TYPE", "BT");
                break;

            // IC
            case R.id.menu_play_send_ic:
            case R.id.menu_play_send_ic_navi:
                requestCodeObex = 6;
                intent.putExtra("STRING_DEVICE_TYPE", "IC");
                break;

            default:
                // それ以外はBluetoothとして扱う
                intent.putExtra("STRING_DEVICE_TYPE","BT");
                break;

            }
            startActivityForResult( intent, requestCodeObex );
        }
        logEnd("PlaybackActivity", "startActivity_obex", true);

    }

    /**
     * コンテンツの情報を取得する<br>
     * 
     * @return true 読み込み成功, false 読み込み失敗
     */
    public boolean analyzeUri() {
        // Reads the first row for currentUri and fills the display fields. A missing column gives
        // a placeholder and a false result. An exception while reading a column also gives a
        // placeholder, but the result stays true. A null URI, resolver or cursor, or an empty
        // cursor, returns false and leaves every field unchanged.
        boolean ret = false;

        logStart("PlaybackActivity", "analyzeUri", true);
        if(currentUri == null){
            logError("PlaybackActivity", "analyzeUri", "Error : URI is null");
        }else{
            final ContentResolver cr = getContentResolver();
            if(cr == null){
                logError("PlaybackActivity", "analyzeUri", "Error : ContentResolver is null");
            }else{
                final Cursor cursor = cr.query(currentUri, null, null, null, null);
                if(cursor == null){
                    logError("PlaybackActivity", "analyzeUri", "Error : Cursor is null");
                }else{
                    if(!cursor.moveToFirst()) {
                        logError("PlaybackActivity", "analyzeUri", "Error : Cursor is empty");
                        cursor.close();
                    }else{
                        boolean ok=true;
                        // The fields are set to null before any column is read, so no value from
                        // earlier content survives a partial read.
                        fileName = null;
                        fileTitle = null;
                        fileDate = null;
                        fileSize  = null;
                        fileFullPath = null;
                        
                        // DISPLAY_NAME → fileName
                        try{
                            final int columnIndex = cursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
                            if(-1 != columnIndex){
                                fileName = cursor.getString(columnIndex);
                                logDebug("PlaybackActivity", "analyzeUri", "mFileName : " + fileName);
                            }else{
                                fileName = getString(R.string.str_uni_empty); //カラムなしの場合
                                logWarning("PlaybackActivity", "analyzeUri", "Warning : File name failed");
                                ok=false;

                            }
                        }catch(CursorIndexOutOfBoundsException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileName = getString(R.string.str_play_no_filename);
                        }catch(RuntimeException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileName = getString(R.string.str_play_no_filename);
                        }

                        // A null column value and the missing-column marker string both map to the
                        // no-filename placeholder. The title, date and path below follow the same
                        // pattern.
                        if(null == fileName || fileName.equals(getString(R.string.str_uni_empty))) {//カラムなしの場合または、カラムの値に問題があった場合
                            logDebug("PlaybackActivity", "analyzeUri", "File name is empty");
                            fileName = getString(R.string.str_play_no_filename);
                        }

                        // TITLE → fileTitle
                        try{
                            final int columnIndex = cursor.getColumnIndex(Audio.Media.TITLE);
                            if(-1 != columnIndex){
                                fileTitle = cursor.getString(columnIndex);
                                logDebug("PlaybackActivity", "analyzeUri", "mFileTitle : " + fileTitle);
                            }else{
                                fileTitle =  getString(R.string.str_uni_empty); //カラムなしの場合
                                logWarning("PlaybackActivity", "analyzeUri", "Warning : Title failed");
                                ok=false;

                            }
                        }catch(CursorIndexOutOfBoundsException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileTitle = getString(R.string.str_play_no_title);
                        }catch(RuntimeException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileTitle = getString(R.string.str_play_no_title);
                        }

                        if(null == fileTitle || fileTitle.equals(getString(R.string.str_uni_empty))) {//カラムなしの場合または、カラムの値に問題があった場合
                            logDebug("PlaybackActivity", "analyzeUri", "Title is empty");
                            fileTitle = getString(R.string.str_play_no_title);
                        }

                        // DATE_MODIFIED → fileDate
                        try {
                            final int columnIndex = cursor.getColumnIndex(Audio.Media.DATE_MODIFIED);
                            if(-1 != columnIndex){
                                long dateModifiedSec = cursor.getLong(columnIndex);
                                logDebug("PlaybackActivity", "analyzeUri", "dateSec : " + String.valueOf(dateModifiedSec));
                                // DATE_MODIFIED holds seconds, so it is scaled to milliseconds
                                // before formatting: 1000000000 s becomes 1000000000000 ms.
                                // SimpleDateFormat then uses the default time zone.
                                Date modifiedDate = new Date(dateModifiedSec * 1000);
                                fileDate = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(modifiedDate);
                                logDebug("PlaybackActivity", "analyzeUri", "mFileDate : " + fileDate);
                            }else{
                                fileDate = getString(R.string.str_uni_empty);    //カラムなしの場合
                                logWarning("PlaybackActivity", "analyzeUri", "Warning : Date failed");
                                ok=false;
                            }
                        }catch(CursorIndexOutOfBoundsException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileDate = getString(R.string.str_play_no_date);
                        }catch(RuntimeException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileDate = getString(R.string.str_play_no_date);
                        }

                        if(null == fileDate || fileDate.equals(getString(R.string.str_uni_empty))) {//カラムなしの場合または、カラムの値に問題があった場合
                            logDebug("PlaybackActivity", "analyzeUri", "Date is empty");
                            fileDate = getString(R.string.str_play_no_date);
                        }

                        // SIZE(バイト数) → fileSize (KB単位、小数点以下は切り上げ)
                        int i_size=getCurrentContentSize();
                        // The size comes from the file descriptor, not a column. Zero, which
                        // covers every failure of getCurrentContentSize, gives the no-size
                        // placeholder and a false result.
                        if (i_size>0){
                            final int KB_SIZE = 1024;
                            final int i_maxsize = i_size / KB_SIZE;
                            // i_decimal is the first decimal digit of the KB value, and the result
                            // goes up by one KB only when that digit is at least 1. For 2150 bytes
                            // the remainder is 102, 1020/1024 = 0, giving "2 KB". For 2200 bytes
                            // the remainder is 152, 1520/1024 = 1, giving "3 KB".
                            final int i_decimal = i_size % KB_SIZE *10 /KB_SIZE;
                            fileSize = String.valueOf(i_decimal >= 1 ? i_maxsize+1: i_maxsize ) + " KB";
                            logDebug("PlaybackActivity", "analyzeUri", "mFileSize : " + fileSize);
                        }
                        else {
                            logDebug("PlaybackActivity", "analyzeUri", "Size is empty");
                            fileSize = getString(R.string.str_play_no_size);
                            ok=false;
                        }

                        // DATA → fileFullPath
                        try{
                            final int columnIndex = cursor.getColumnIndex(Audio.Media.DATA);
                            if(-1 != columnIndex){
                                fileFullPath = cursor.getString(columnIndex);
                                logDebug("PlaybackActivity", "analyzeUri", "mFullPath : " + fileFullPath);
                            }else{
                                fileFullPath = getString(R.string.str_uni_empty);    //カラムなしの場合
                                logWarning("PlaybackActivity", "analyzeUri", "Warning : File fullpath failed");
                                ok=false;
                            }

                        }catch(CursorIndexOutOfBoundsException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileFullPath = getString(R.string.str_play_no_filename);
                        }catch(RuntimeException exception){
                            logException("PlaybackActivity", "analyzeUri", "", exception);
                            fileFullPath = getString(R.string.str_play_no_filename);
                        }

                        // フルパスの取得後にファイルサイズを取得する → mFileLength
                        fileLength = checkFileSize(fileFullPath);
                        // fileLength has just been measured from the path. It gives
                        // isFileUnchanged its baseline and is -1 when no file exists at that path.
                        logDebug("PlaybackActivity", "analyzeUri", "mFileLength : " + String.valueOf(fileLength));
                            
                        // カーソルの破棄
                        cursor.close();
                        ret = ok;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * コンテンツがSDカード内にあるかチェックする
     */
    public boolean isCurrentContentFromSd(){
        // True when the URI text contains the SD URI resource string. It is false when no content
        // is selected.
        logStart("PlaybackActivity", "isCurrentContentFromSd", true);
        boolean ret = false;
        if(currentUri != null){
            String uriString = currentUri.toString();
            String externalUri = getString(R.string.str_uni_uri_sd);
            if(uriString.contains(externalUri) == true){
                ret = true;
            }
        }
        logEnd("PlaybackActivity", "isCurrentContentFromSd", true);
        return ret;
    }

    /**
     * コンテンツのサイズを取得する
     * 
     * @return サイズ
     */
    public int getCurrentContentSize(){
        // Opens the content read-only and reads its stat size. Any exception, a null resolver or
        // descriptor, or a size of zero or less gives 0. The long size is narrowed to int for the
        // result.
        logStart("PlaybackActivity", "getCurrentContentSize", true);
        int ret = 0;
        try{
            ContentResolver cr = getContentResolver();
            if(cr != null){
                ParcelFileDescriptor pfd= cr.openFileDescriptor(currentUri, "r");
                if(pfd != null){
                    long statsize = pfd.getStatSize();
                    if(0 < statsize){
                        ret = (int)statsize;
                    } else {
                        logError("PlaybackActivity", "getCurrentContentSize", "Error : This is not a File : " + String.valueOf(statsize));
                    }
                    pfd.close();
                }else{
                    logError("PlaybackActivity", "getCurrentContentSize", "Error : ParcelFileDescriptor is null");
                }
            }else{
                logError("PlaybackActivity", "getCurrentContentSize", "Error : ContentResolver is null");
            }
        }catch(Exception e){
            logException("PlaybackActivity", "getCurrentContentSize", "", e);
        }
        logDebug("PlaybackActivity", "getCurrentContentSize", "FileSize : " + String.valueOf(ret));
        logEnd("PlaybackActivity", "getCurrentContentSize", true);
        return ret;
    }

   // ▼▼__________▼▼__________オーバーライドメソッド__________▼▼__________▼▼
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logStart("PlaybackActivity", "onActivityResult", true);
        logDebug("PlaybackActivity", "onActivityResult", "requestCode : " + String.valueOf(requestCode));
        logDebug("PlaybackActivity", "onActivityResult", "resultCode : " + String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        

        // Every result, including the OBEX sends and the file list started here, is interpreted by
        // the current state handler.
        pressState.onActivityResult(requestCode, resultCode, data);
        logEnd("PlaybackActivity", "onActivityResult", true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        logStart("PlaybackActivity", "onCancel", true);
        pressState.onCancel(dialog);
        // The state handler sees every cancel; cancelling the error popup also finishes the
        // activity.
        if (dialog.equals(errorDialog)) {
            finish();
        }
        logEnd("PlaybackActivity", "onCancel", true);
    }

    @Override
    public void onClick(DialogInterface dialog,int which){
        logStart("PlaybackActivity", "onClick(DialogInterface)", true);
        logDebug("PlaybackActivity", "onClick(DialogInterface)", "which : " + String.valueOf(which));
        // Dialog button presses, for example from the delete question, are handled by the current
        // state.
        pressState.onDialogClick(dialog, which);
        logEnd("PlaybackActivity", "onClick(DialogInterface)", true);
    }

    @Override
    public void onClick(View view) {
        logStart("PlaybackActivity", "onClick(View)", true);
        
        // Button clicks mean different things in each state, so the state handler decides.
        pressState.onViewClick(view);
        logEnd("PlaybackActivity", "onClick(View)", true);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        logStart("PlaybackActivity", "onCompletion", true);
        // The end of playback is handled by the current state handler.
        pressState.onCompletion(mediaPlayer);
        logEnd("PlaybackActivity", "onCompletion", true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the configuration change itself and replaces the layout, so the
        // focused control id must be captured before setContentView.
        logStart("PlaybackActivity", "onConfigurationChanged", true);
        
        orientation = newConfig.orientation;
        int cur_id=findFocusedControlId();
        getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_theme));
        setContentView(R.layout.playback);
        // 回転前にフォーカスがあった部品へフォーカスを戻す
        if (0!=cur_id){                
            // The posted runnable runs after this method returns. Focus therefore goes to
            // rootFrame first and is then moved back to the control captured before the change.
            new Handler().post(new RequestFocusRunnable(this, cur_id));
        }
        attachControls();
        // The soft button layout reference is cleared before setupSoftKeys runs again for the new
        // layout.
        softButtonContainer=null;
        pressState.onStartState();
        animateContainerIn();
        // ソフトボタンレイアウトの設定
        setupSoftKeys();
        pressState.onConfigurationChanged(newConfig);
        findViewById(R.id.rootFrame).requestFocus();  //フォーカスをrootframeに移す
        
        super.onConfigurationChanged(newConfig);
        logEnd("PlaybackActivity", "onConfigurationChanged", true);
    }

    
    //////////////////////////////////////////////////////////////////////////
    //
    // onCreate
    //
    //////////////////////////////////////////////////////////////////////////
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout and seek bar must exist before changeState(0),
        // initFromIntent and restoreSavedState write to them. attachControls then binds listeners
        // and redraws from the loaded fields. callerMode comes from the intent_action extra and
        // defaults to 0.
        logStart("PlaybackActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        // 起動可否チェック
        if (!DeviceSupport.isSupported()) {
            finish();
            return;
        }

        // 呼び出しモード設定
        Intent intent = getIntent();
        if(intent!= null){
            callerMode = intent.getIntExtra("intent_action", 0);
        }

        // ・タイトル表示
        setTitle(R.string.str_play_name);
        
        // ・コンテンツ設定
        setContentView(R.layout.playback);

        // ソフトボタンレイアウトの設定
        setupSoftKeys();

        // ・シークバーの取得
        seekBar = (SeekBar) findViewById(R.id.seekbar_play_positon);

        // ・停止の初期化
        changeState(0);

        // ・保存データがあれば復元
        if (null == savedInstanceState) {
            initFromIntent();
        }
        else { // 保存データから復元
            restoreSavedState(savedInstanceState);
        }

        attachControls();

        orientation = this.getResources().getConfiguration().orientation;
        findViewById(R.id.button_play_play_pause).requestFocus();    // 再生ボタンにフォーカスを移す
        
        logEnd("PlaybackActivity", "onCreate", true);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        // Managed dialog ids are 0 delete, 1 detail info, 2 storage error and 3 record-time error.
        // Any other id returns null.
        if(id == 0) {
            dialog = createDeleteDialog();
        }else if(id == 1){
            dialog = createDetailInfoDialog();
        }else if(id == 2){
            dialog = showStorageErrorDialog();
        }else if(id == 3){
            recordTimeDialog= new AlertDialog.Builder(this)
            .setTitle(R.string.str_dialog_title_error)
            .setMessage(R.string.str_uni_error_recordtime)
            .setPositiveButton(R.string.str_uni_ok, new StopRecordDeleteClickListener(this))
            .create();
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             recordTimeDialog.setIcon(R.drawable.ic_cross);
         }
         dialog = recordTimeDialog;
        }

        return dialog; 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logStart("PlaybackActivity", "onCreateOptionsMenu", true);
        super.onCreateOptionsMenu(menu);
        
        // メニューを作成
        MenuInflater inflater = getMenuInflater();
        // The inflated items are enabled or hidden afterward in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_play_list, menu);

        logEndWithResult("PlaybackActivity", "onCreateOptionsMenu", true, true);
        return true;
    }

    @Override
    protected void onDestroy() {
        logStart("PlaybackActivity", "onDestroy", true);
        super.onDestroy();
        // The state handler's cleanup runs after the framework's onDestroy.
        pressState.onDestroy();
        

        logEnd("PlaybackActivity", "onDestroy", true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog.equals(deleteDialog)){
            deleteDialog = null;
            // Clearing the field and removing the managed dialog makes the next showDialog call
            // rebuild it through onCreateDialog, so it reflects the content selected at that time.
            removeDialog(0);
            logVerbose("PlaybackActivity", "onDismiss", "delete", true);
        }else if(dialog.equals(detailInfoDialog)){
            detailInfoDialog = null;
            removeDialog(1);
            logVerbose("PlaybackActivity", "onDismiss", "Info", true);
        }else{
            logVerbose("PlaybackActivity", "onDismiss", "other", true);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        logStart("PlaybackActivity", "onError(MediaRecorder)", true);
        logDebug("PlaybackActivity", "onError(MediaRecorder)", "what : " + String.valueOf(what));
        logDebug("PlaybackActivity", "onError(MediaRecorder)", "extra : " + String.valueOf(extra));
        // Recorder errors and info are also forwarded to the state handler.
        pressState.onRecorderError(mr, what, extra);
        logEnd("PlaybackActivity", "onError(MediaRecorder)", true);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        logStart("PlaybackActivity", "onError(MediaPlayer)", true);
        logDebug("PlaybackActivity", "onError(MediaPlayer)", "what : " + String.valueOf(what));
        logDebug("PlaybackActivity", "onError(MediaPlayer)", "extra : " + String.valueOf(extra));
        pressState.onPlayerError(mediaPlayer, what, extra);
        
        logEndWithResult("PlaybackActivity", "onError(MediaPlayer)", true, true);
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        logStart("PlaybackActivity", "onInfo(MediaRecorder)", true);
        logDebug("PlaybackActivity", "onInfo(MediaRecorder)", "what : " + String.valueOf(what));
        logDebug("PlaybackActivity", "onInfo(MediaRecorder)", "extra : " + String.valueOf(extra));
        pressState.onRecorderInfo(mr, what, extra);
        logEnd("PlaybackActivity", "onInfo(MediaRecorder)", true);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        logStart("PlaybackActivity", "onInfo(MediaPlayer)", true);
        logDebug("PlaybackActivity", "onInfo(MediaPlayer)", "what : " + String.valueOf(what));
        logDebug("PlaybackActivity", "onInfo(MediaPlayer)", "extra : " + String.valueOf(extra));
        // Player info events are forwarded, and true is returned whatever the handler does with
        // them.
        pressState.onPlayerInfo(mediaPlayer, what, extra);
        logEndWithResult("PlaybackActivity", "onInfo(MediaPlayer)", true, true);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logStart("PlaybackActivity", "onKeyDown", true);
        logDebug("PlaybackActivity", "onKeyDown", "keyCode : " + keyCode);
        logDebug("PlaybackActivity", "onKeyDown", "event : " + event);
        boolean result = pressState.onKeyDown(keyCode, event);
        if (!result) {
            // The state handler handles the key first. Only keys it does not handle fall back to
            // default handling, for example BACK.
            result = super.onKeyDown(keyCode, event);
        }
        logEndWithResult("PlaybackActivity", "onKeyDown", result, true);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logStart("PlaybackActivity", "onKeyUp", true);
        logDebug("PlaybackActivity", "onKeyUp", "keyCode : " + keyCode);
        logDebug("PlaybackActivity", "onKeyUp", "event : " + event);
        boolean result = pressState.onKeyUp(keyCode, event);
        if (!result) {
            // Unlike onKeyDown, the superclass result is ignored, so an unhandled key-up reports
            // false even when default handling used it.
            super.onKeyUp(keyCode, event);
        }
        logEndWithResult("PlaybackActivity", "onKeyUp", result, true);
        return result;
    }

    @Override
    public boolean onLongClick(View view) {
        logStart("PlaybackActivity", "onLongClick(View)", true);

        // A long press on rewind or fast-forward can start continuous skipping through the state
        // handler.
        boolean result = pressState.onViewLongClick(view);

        logEndWithResult("PlaybackActivity", "onLongClick(View)", result, true);
        return result;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu){
        // No menu opens at all while the player is disabled; otherwise the state handler may
        // adjust the items first.
        if (!isPlayerEnable()) {// 再生不可の場合、メニューを出さない
            return false;
        }
        pressState.onPrepareOptionsMenu(menu);
        return super.onMenuOpened(featureId,menu);
    }


    @Override
    protected void onNewIntent(Intent aIntent) {
        logStart("PlaybackActivity", "onNewIntent", true);
        super.onNewIntent(aIntent);
        
        // The instance is reused for new content. The controls are disabled first so old file info
        // is not left on screen if the new URI fails, then setIntent replaces the intent that
        // initFromIntent reads.
        setPlayerDisable();
        
        //　インテントの新規設定
        setIntent(aIntent);
        initFromIntent();   //設定された新しいインテント情報を取得
        findViewById(R.id.button_play_play_pause).requestFocus();    //再生ボタンにフォーカスを移す
        logEnd("PlaybackActivity", "onNewIntent", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logStart("PlaybackActivity", "onOptionsItemSelected", true);
        boolean handled = false;

        // The state handler decides whether the chosen item is handled, and its result is returned
        // unchanged.
        handled = pressState.onOptionsItemSelected(item.getItemId());
        logEndWithResult("PlaybackActivity", "onOptionsItemSelected", handled, true);

        return handled;

    }

    @Override
    protected void onPause() {
        logStart("PlaybackActivity", "onPause", true);
        // The volume keys return to the default stream while the screen is away, and the screen
        // wake lock is dropped.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        releaseWakeLock();
        super.onPause();

        // 終了時のみドローアブルを解放する
        boolean end = isFinishing();
        logDebug("PlaybackActivity", "onPause", "isFinishing : " + String.valueOf(end));
        // If the activity is not finishing, the state handler's onPause runs. If it is finishing,
        // the animation drawables are released.
        if (end == false) {
            pressState.onPause();
        }else{
            ImageView anim = (ImageView) findViewById(R.id.ImageViewAnimation);
            if(anim != null){
                releaseDrawable(anim.getBackground());
            }
            if (animation      != null) releaseDrawable(animation);
        }
        closeOptionsMenu();
        logEnd("PlaybackActivity", "onPause", true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        logStart("PlaybackActivity", "onPrepareOptionsMenu", true);
        // Every preparation refreshes item visibility from the player flag and the device
        // features.
        setEnabledMenuItem(menu);
        logEndWithResult("PlaybackActivity", "onPrepareOptionsMenu", true, true);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        logStart("PlaybackActivity", "onPrepared", true);
        // Like the end of playback, this goes to the current state's completion handler.
        pressState.onCompletion(mediaPlayer);
        logEnd("PlaybackActivity", "onPrepared", true);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        logStart("PlaybackActivity", "onProgressChanged", true);
        logDebug("PlaybackActivity", "onProgressChanged", "progress : " + String.valueOf(progress));
        logDebug("PlaybackActivity", "onProgressChanged", "fromUser : " + String.valueOf(fromUser));
        // Progress changes are ignored unless external storage is mounted.
        if ( this.isExternalStorageMounted() ) {
            pressState.onProgressChanged(seek, progress, fromUser);
            // プレイヤーが無効（コンテンツがない）時は強制的にシークバーを先頭に戻す
            if (!isPlayerEnable()) {
                // A disabled player forces the bar back to 0. This raises the callback once more
                // with progress 0 and fromUser false, which makes no further change.
                seekBar.setProgress(0);
            }
        }

        logEnd("PlaybackActivity", "onProgressChanged", true);
    }

    @Override
    protected void onRestart() {
        logStart("PlaybackActivity", "onRestart", true);
        super.onRestart();
        // The state handler's start hook runs when the activity returns from the stopped state.
        pressState.onStartState();
        logEnd("PlaybackActivity", "onRestart", true);
    }

    @Override
    protected void onResume() {
        logStart("PlaybackActivity", "onResume", true);
        super.onResume();

        // While this screen is in front, the volume keys adjust the music stream, the same stream
        // the player uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        pressState.onStartState();
        animateContainerIn();
        
        // Every resume reads the metadata again. On success a new player is built and, once it is
        // prepared, seeked to playingTime, because a new player starts at 0. When analyzeUri
        // returns false, because there is no content or a column is missing, the player is not
        // rebuilt. A failed prepare leaves the controls as its failure handling set them.
        if (true == this.analyzeUri()) {

            // プレイヤーを準備し直す
            if (true == preparePlayer()) {

                // 再生時間復元（新しいプレイヤーインスタンス生成時に0になるため）
                seekBar.setProgress( playingTime / 1000 );
                mediaPlayer.seekTo( playingTime );

                setPlayerEnable();
            }
        }
        logEnd("PlaybackActivity", "onResume", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The file fields and timing go into one parcelable that restoreSavedState reads back. The
        // URIs and the player flag are stored under their own keys.
        logStart("PlaybackActivity", "onSaveInstanceState", true);
        super.onSaveInstanceState(outState);
        
        int state;
        if(pressState != null){
            state = pressState.getStateId();
            logDebug("PlaybackActivity", "onSaveInstanceState", "state : " + String.valueOf(state));
        }else{
            state = -1;
        }
        
        // 再生中または不明の場合は一時停止として保存する
        if(state == 1 || state == -1){
            // Playing (1), or -1 when there is no handler, is saved as paused (2), so a recreated
            // activity never starts in the playing handler.
            state = 2;
            logDebug("PlaybackActivity", "onSaveInstanceState", "state : " + String.valueOf(state));
        }

        outState.putParcelable(keyUri,currentUri);
        outState.putParcelable(keyBackupUri,backupUri);
        outState.putBoolean(keyPlayerEnabled,playerEnabled); // プレイヤー有効無効状態

        // Records whether the detail or delete dialog is showing at save time.
        outState.putBoolean( keyDispDialog,(null != detailInfoDialog && detailInfoDialog.isShowing()) || (null != deleteDialog && deleteDialog.isShowing()));

        PlayBackSaveInstance ps = new PlayBackSaveInstance();
        ps.fileDate = fileDate;
        ps.fileName  =fileName;
        ps.fileSize  =fileSize;
        ps.fileTitle  =fileTitle;
        ps.fileFullPath  =fileFullPath;
        ps.state  =state;
        ps.durationTime  =durationTime;
        ps.playingTime  =playingTime;
        ps.fileLength  =fileLength;
        ps.dialogPending  =dialogPending;
        outState.putParcelable("PlayBackSaveInstance", ps);

        logEnd("PlaybackActivity", "onSaveInstanceState", true);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        logStart("PlaybackActivity", "onSeekComplete", true);
        // Seek completion is passed to the state handler. seekPlayer itself does not update the
        // display.
        pressState.onSeekComplete(mediaPlayer);
        logEnd("PlaybackActivity", "onSeekComplete", true);
    }

    @Override
    protected void onStart() {

        logStart("PlaybackActivity", "onStart", true);
        super.onStart();
        
        logEnd("PlaybackActivity", "onStart", true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        logStart("PlaybackActivity", "onStartTrackingTouch", true);
        // The start and end of a seek bar drag are handled by the current state, which can pause
        // and then seek.
        pressState.onStartTrackingTouch(seekBar);
        
        logEnd("PlaybackActivity", "onStartTrackingTouch", true);
    }

    @Override
    protected void onStop() {
        logStart("PlaybackActivity", "onStop", true);
        super.onStop();
        // The state handler is told only when the activity is stopped without finishing.
        if(!isFinishing()){
            pressState.onStop();
        }
        logEnd("PlaybackActivity", "onStop", true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        logStart("PlaybackActivity", "onStopTrackingTouch", true);
        pressState.onStopTrackingTouch(seekBar);        
        logEnd("PlaybackActivity", "onStopTrackingTouch", true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        logStart("PlaybackActivity", "onTouch", true);
        pressState.onTouch(view, event);
        logEndWithResult("PlaybackActivity", "onTouch", false, true);
        // The state handler sees every touch, but its result is not used; the return value comes
        // from the superclass.
        return super.onTouch(view, event);
    }

    /**
     * 他のアクティビティからのイベント検知時に全ウィンドウを閉じる
     * 
     */
    public void forceCloseAllWindow(){
        // Closes the context and options menus and the three dialogs kept in fields. The error,
        // warning, storage and record-time dialogs are left as they are.
        logStart("PlaybackActivity", "forceCloseAllWindow", true);
        closeContextMenu();
        closeOptionsMenu();
        if (this.editTitleDialog != null && this.editTitleDialog.isShowing()) {
            editTitleDialog.dismiss(); //タイトル情報変更ダイアログ
        }
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.dismiss(); //デリートダイアログ
        }
        if (this.detailInfoDialog != null && this.detailInfoDialog.isShowing()) {
            this.detailInfoDialog.dismiss(); //詳細情報ダイアログ
        }
        logEnd("PlaybackActivity", "forceCloseAllWindow", true);
    }


    /**
     * Starts continuous skipping backward while the rewind
     * button is held.
     */
    public void startContinuousRewind(){
        logStart("PlaybackActivity", "startContinuousRewind", true);
        // Puts the skip handler into backward mode. isContinuousFRNow reports it as running until
        // endContinuousFR stops it.
        continuousHandler.startPrev();
        
        logEnd("PlaybackActivity", "startContinuousRewind", true);
    }

    /**
     * Starts continuous skipping forward while the fast-forward
     * button is held.
     */
    public void startContinuousFF(){
        logStart("PlaybackActivity", "startContinuousFF", true);
        // Puts the skip handler into forward mode; endContinuousFR stops it in either direction.
        continuousHandler.startNext();
        
        logEnd("PlaybackActivity", "startContinuousFF", true);
    }

    /**
     * Ends continuous skipping in either direction.
     */
    public void endContinuousFR(){
        logStart("PlaybackActivity", "endContinuousFR", true);
        continuousHandler.stop();
        
        logEnd("PlaybackActivity", "endContinuousFR", true);
    }

    public boolean isContinuousFRNow(){
        // attachControls uses this to end a skip that was running when the layout was replaced.
        boolean ret = continuousHandler.isRunning();
        logDebug("PlaybackActivity", "isContinuousFRNow", "isStart : " + String.valueOf(ret));
        return ret;
    }

    public int getSeekBarProgress(){
        // The position in whole seconds; multiply by 1000 before passing it to seekPlayer.
        int progress = seekBar.getProgress();
        logDebug("PlaybackActivity", "getSeekBarProgress", "progress : " + String.valueOf(progress));
        return progress;
    }

    public void initPlaybackPos(){
        // Resets the position to 0 and redraws both labels; the total label still shows
        // durationTime.
        logStart("PlaybackActivity", "initPlaybackPos", true);
        playingTime = 0;
        seekBar.setProgress(0);
        drawPlaybackTime();
        logEnd("PlaybackActivity", "initPlaybackPos", true);
    }

    /**
     * Returns false when storage is not mounted (leaving the controls as they are), when the URI
     * is null, or when any setup step throws.
     */
    public boolean preparePlayer(){
        boolean ret = false;
        logStart("PlaybackActivity", "preparePlayer", true);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Any old player is always released and a new VoicePlayer, with listeners pointing at this
        // activity, is built before storage is checked. Even a failed prepare therefore leaves a
        // new, unprepared player in the field.
        mediaPlayer = new VoicePlayer();

        // PARTIAL_WAKE_LOCK keeps the CPU running during playback. acquireWakeLock manages the
        // screen lock separately.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if( isExternalStorageMounted() ){
            Uri uri = getCurrentUri();  //Uriの取得
            if(uri == null){
                logError("PlaybackActivity", "preparePlayer", "Error : URI is null");
                clearCurrentUri();
                setPlayerDisable();
            }else{
                try {
                    logDebug("PlaybackActivity", "preparePlayer", "setDataSource URI : " + uri.toString());
                    mediaPlayer.setDataSource(this, uri);
                }catch(IllegalArgumentException exception){
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    catchIllegalArgumentException();
                    return ret;
                }catch(SecurityException exception){
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    catchSecurityException();
                    return ret;
                }catch(IllegalStateException exception){
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    catchIllegalStateException();
                    return ret;
                }catch(IOException exception){
                    // An I/O error while setting the data source only stops playback. Unlike the
                    // other failures, the controls and URI are left as they were.
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    releaseApp();
                    return ret;
                }
                
                try{    
                    // prepare() is synchronous, so the duration can be read as soon as it returns.
                    mediaPlayer.prepare();
                }catch(IllegalStateException exception){
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    catchIllegalStateException();
                    return ret;
                }catch(IOException exception){
                    logException("PlaybackActivity", "preparePlayer", "", exception);
                    catchPrepareIoException();
                    return ret;
                }
                // The info text is drawn before durationTime is read, and drawPlaybackTime runs
                // after, so the total label shows the new length. The seek bar is reset to 0 with
                // its max in seconds.
                setPlayInfoText();
                this.durationTime = mediaPlayer.getDuration();
                drawPlaybackTime();
                seekBar.setMax(durationTime / 1000);
                seekBar.setProgress(0);
                logEnd("PlaybackActivity", "preparePlayer", true);
                ret = true;
            }
        }
        return ret;
    }//preparePlayer end

    /**
     * Plays only if a file still exists at fileFullPath; otherwise the controls are disabled, the
     * content is cleared and a no-file warning is shown. On success it takes the screen wake lock,
     * fetches the animation drawable again, enters the play state, starts the position timer,
     * shows the pause icon and enables the controls.
     */
    public boolean startPlayer(){
        boolean ret = false;
        logStart("PlaybackActivity", "startPlayer", true);
        if(true!=checkFileExists(this.fileFullPath)){
            /* コンテンツ情報が不正な場合*/
            setPlayerDisable();
            clearCurrentUri();
            drawWarningPopup(R.string.str_uni_error_no_file);
        }else{
            if(mediaPlayer != null){
                try{    
                    mediaPlayer.start();
                }catch(IllegalStateException exception){
                    logException("PlaybackActivity", "startPlayer", "", exception);
                    catchIllegalStateException();
                    return ret;
                }

                //　再生中はデバイスのスリープを抑止する
                acquireWakeLock(this);

                //　アニメーション設定
                ImageView anim = (ImageView)findViewById(R.id.ImageViewAnimation);

                if( anim != null ) {
                    anim.setBackgroundResource(R.anim.playback_animation);
                    animation = (AnimationDrawable)anim.getBackground();
                }else{
                    logError("PlaybackActivity", "startPlayer", "Error : PlayAnimation is null");
                }

                // 再生ステートに変更
                changeState(1);

                //　再生時間のタイマー開始
                if(positionHandler != null){
                    positionHandler.start();
                }

                ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);

                if (btn_play_pause != null) {
                    // The button's background drawable is released before the pause icon is set.
                    releaseDrawable(btn_play_pause.getBackground());
                    btn_play_pause.setImageResource(R.drawable.pause_button);
                }else{
                    logError("PlaybackActivity", "startPlayer", "Error : PauseButton is null");
                }

                setPlayerEnable();

                logEnd("PlaybackActivity", "startPlayer", true);
                ret = true;
            }else{
                logError("PlaybackActivity", "startPlayer", "Error : MediaPlayer is null");
            }
        }
        return ret;
    }//startPlayer end

    /**
     * The resume path. It uses the same file check, but a missing file is reported as a storage
     * error when external storage is not mounted.
     */
    public boolean restartPlayer(){
        boolean ret = false;
        logStart("PlaybackActivity", "restartPlayer", true);
        if(true!=checkFileExists(this.fileFullPath)){
            /* コンテンツ情報が不正な場合*/
            setPlayerDisable();
            clearCurrentUri();
            // ストレージが使えない場合はストレージエラー、それ以外はファイルなしエラー
            if (this.isExternalStorageMounted() == false) {
                showStorageErrorDialog();
            } else {
                drawWarningPopup(R.string.str_uni_error_no_file);
            }
        }else{
            if(mediaPlayer == null){
                logError("PlaybackActivity", "restartPlayer", "Error : MediaPlayer is null");
            }else {
                // start() and the state change run only when the player is not already playing.
                // The wake lock, animation, timer and icon below are refreshed in either case, so
                // a call during playback only refreshes them.
                if(!mediaPlayer.isPlaying()){
                    try{
                        mediaPlayer.start();
                    }catch(IllegalStateException exception){
                        logException("PlaybackActivity", "restartPlayer", "", exception);
                        catchIllegalStateException();
                        return ret;
                    }

                    // ステータス遷移
                    changeState(1);
                }

                //　再生中はデバイスのスリープを抑止する
                acquireWakeLock(this);

                ImageView anim = (ImageView)findViewById(R.id.ImageViewAnimation);
                if( anim != null ) { 
                    anim.setBackgroundResource(R.anim.playback_animation);
                    animation = (AnimationDrawable)anim.getBackground(); 
                }else{
                    logError("PlaybackActivity", "restartPlayer", "Error : PlayAnimation is null");
                }
                // The animation starts only while the window has focus, for example not while a
                // dialog holds it.
                if(!animation.isRunning()) {
                    if(hasWindowFocus()){
                        animation.start();
                    }
                }
                
                if(!positionHandler.isRunning()) {
                    positionHandler.restart();
                }

                ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);

                if (btn_play_pause != null) {
                    clearBackground(btn_play_pause);
                    btn_play_pause.setImageResource(R.drawable.pause_button);
                }else{
                    logError("PlaybackActivity", "restartPlayer", "Error : PauseButton is null");
                }

                logEnd("PlaybackActivity", "restartPlayer", true);
                ret = true;
            }
        }
        return ret;
    }//restartPlayer end 




    /**
     * Drops the wake lock and stops the animation and timer before pausing. It enters the paused
     * state even when the player was not playing, which is how onBatteryStatusChanged uses it. It
     * returns false only when there is no player or pause throws.
     */
    public boolean pausePlayer(){
        boolean ret = false;
        logStart("PlaybackActivity", "pausePlayer", true);
        if(mediaPlayer == null){
            logError("PlaybackActivity", "pausePlayer", "Error : MediaPlayer is null");
        }else{
            releaseWakeLock();

            if(animation.isRunning()){
                animation.stop();
            }

            if(positionHandler.isRunning()){
                positionHandler.stop();
            }

            // pause() is called only while playing, so a paused or stopped player is not asked to
            // pause again.
            if(mediaPlayer.isPlaying()){
                try{    
                    mediaPlayer.pause();
                }catch(IllegalStateException exception){
                    logException("PlaybackActivity", "pausePlayer", "", exception);
                    catchIllegalStateException();
                    return ret;
                }
            }
            // 一時停止ステートに変更
            changeState(2);

            ImageButton btn_play_pause =(ImageButton)findViewById(R.id.button_play_play_pause);
            if (btn_play_pause != null) {
                clearBackground(btn_play_pause);
                btn_play_pause.setImageResource(R.drawable.play_button);
            }else{
                logError("PlaybackActivity", "pausePlayer", "Error : PauseButton is null");
            }
            logEnd("PlaybackActivity", "pausePlayer", true);
            ret = true;
        }
        return ret;
    }//pausePlayer end 

}
