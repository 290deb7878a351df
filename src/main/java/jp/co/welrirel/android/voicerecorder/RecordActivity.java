/*
 * Drives the voice-recording screen. A tap on the record button plays the beginning sound, and
 * when it ends the MediaRecorder writes an MPEG-4 file named VOICE_... under external storage
 * while CountHandler runs the time text and record_animation plays. A second tap stops the
 * recorder and plays the end sound; when that ends, MediaScannerWrapper registers the file in the
 * media store and the item's Uri becomes the current content. Every UI, media, scan and lifecycle
 * callback is forwarded to pressState, whose current state changeState swaps among stop (0),
 * recording (1), file scan (2) and record complete (3); the states decide what each event does.
 */
package jp.co.welrirel.android.voicerecorder;

import static jp.co.welrirel.android.voicerecorder.Logger.logDebug;
import static jp.co.welrirel.android.voicerecorder.Logger.logEnd;
import static jp.co.welrirel.android.voicerecorder.Logger.logEndWithResult;
import static jp.co.welrirel.android.voicerecorder.Logger.logError;
import static jp.co.welrirel.android.voicerecorder.Logger.logException;
import static jp.co.welrirel.android.voicerecorder.Logger.logStart;
import static jp.co.welrirel.android.voicerecorder.Logger.logWarning;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.android.cm.util.ExternalContentsControlAPI;

/**
 * pressState, currentUri, callerMode and toast come from AbstractActivity. This class is the
 * click, dialog, recorder, player, sound and scan listener of its views and helpers, and each of
 * those callbacks hands the event to pressState.
 */
public class RecordActivity extends AbstractActivity {

    /** Time mode 1: short recordings. */
    static final int TIME_MODE_SHORT = 1;
    /** Time mode 2: long recordings. */
    static final int TIME_MODE_LONG = 2;
    private static final int SHORT_RECORD_TIME_MS = 60 * 1000;        // 1分
    private static final int LONG_RECORD_TIME_MS = 60 * 60 * 1000;    // 60分
    /** Free space kept back on the storage; the record button needs more than this. */
    static final long RESERVED_MEMORY = 307200L;

    /**
     * Taken by acquireWakeLock while a take runs and released through ReleaseWakeLockTask. The
     * fields are static, so every instance shares them.
     */
    static PowerManager.WakeLock cpuWakeLock = null;
    static PowerManager.WakeLock screenWakeLock = null;

    /** changeState installs these into pressState for the ids 0 to 3. */
    private RecordStateStop     stopState     = new RecordStateStop(this);      // 停止
    private RecordingState      recordingState = new RecordingState(this);     // 録音中
    private FileScanState       fileScanState = new FileScanState(this);       // ファイル登録中
    private RecordCompleteState completeState = new RecordCompleteState(this); // 録音完了

    /** The record_animation drawable of imageview_rec_animation, captured by the states. */
    AnimationDrawable recAnimation = null;

    /** Click gate of the record button; a state clears it on a tap and a handler sets it again. */
    boolean clickEnabled = true;

    /** Dialog 5, built in onCreate so that it is never null. */
    AlertDialog errorDialog = null;
    /** Dialog 11; cancelling it in the stop state closes the screen. */
    AlertDialog confirmDialog = null;
    /** Dialog 13; cancelling it in the file scan state closes the screen. */
    AlertDialog recordTimeErrorDialog = null;

    /** Message id of an error found while paused, shown as dialog 13 on resume; 0 for none. */
    int pendingErrorId = 0;

    /** Path of the last scanned file. */
    String lastPath = null;

    /** Media scanner of the recorded files, built on the UI thread in onCreate. */
    MediaScannerWrapper mediaScanner = null;

    /** Maximum recording time of the current time mode in milliseconds. */
    int recTimeLimitMs = LONG_RECORD_TIME_MS;

    private MediaRecorder recorder = null;
    /** 0 while the recorder records, 1 after it stopped, -1 when there is none. */
    private int recordStatus = -1;
    private PreparingMediaPlayer soundPlayer = null;
    private String recordFilePath = null;
    /** Whole seconds recorded; CountHandler adds to it. */
    private int recordedSeconds = 0;
    private int recordTimeMode = TIME_MODE_LONG;

    private boolean pauseFlag = false;
    private boolean finishRecordFlag = false;
    private boolean notScanFlag = false;
    /** True from the beginning sound until the take ends. */
    private boolean beginningSoundFlag = false;
    /** 0 mounted, 1 removed, 2 unmounted; updated from the media broadcasts. */
    private int sdCardMountState = 0;

    private ProgressDialog progressDialog = null;

    // 録音時間表示用タイマー
    private CountHandler countHandler = new CountHandler(this);
    // 録音時間クリア用タイマー
    private RecordTimeClearHandler recordTimeClearHandler = new RecordTimeClearHandler(this);
    // 着信監視
    private PhoneStateListener callStateListener = null;

    /**
     * Maps 0 to 3 to the stop, recording, file scan and complete states, then runs the new state's
     * onStartState. For any other id the state is left unchanged and false is returned.
     */
    public boolean changeState(int stateId) {
        logStart("RecordActivity", "changeState", true);
        logDebug("RecordActivity", "changeState", "state : " + String.valueOf(stateId));
        boolean ret = true;
        switch (stateId) {
        case 0:
            pressState.setState(stopState);
            break;
        case 1:
            pressState.setState(recordingState);
            break;
        case 2:
            pressState.setState(fileScanState);
            break;
        case 3:
            pressState.setState(completeState);
            break;
        default:
            logError("RecordActivity", "changeState", "Error : state is wrong");
            ret = false;
            break;
        }
        if (ret) {
            // The idle states show the start button ready for the next take.
            if (stateId == 0 || stateId == 3) {
                resetRecButton();
            }
            pressState.onStartState();
        }
        logEnd("RecordActivity", "changeState", true);
        return ret;
    }

    public int getRecordStateId() {
        return pressState.getStateId();
    }

    @Override
    protected final int getContentLayoutId() {
        return R.layout.record_soft_button;
    }

    @Override
    protected final int getSoftButtonLayoutId() {
        return R.layout.record_soft_key;
    }

// ▼▼___________▼▼___________▼▼   録音    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * Starts a take into a new VOICE_ file: the recorder, the call listener, the counter and the
     * animation, then state 1. A recorder that cannot start shows dialog 5 and resets the screen.
     */
    public boolean startRecording() {
        logStart("RecordActivity", "startRecording", true);
        String fileName = new File(recordFilePath).getName();
        RecordPreferences.setSaveFileName(this, fileName.substring(0, fileName.lastIndexOf('.')));
        RecordPreferences.setScanCompleted(this, false);
        setNotScanFlag(false);
        initRecordTime();

        releaseRecorder();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFilePath);
            recorder.setMaxFileSize(getMaxFileSizeLimit());
            recorder.setMaxDuration(recTimeLimitMs);
            recorder.setOnErrorListener(this);
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();
        } catch (IOException exception) {
            logException("RecordActivity", "startRecording", "", exception);
            showDialog(5);
            resetApp();
            return false;
        } catch (RuntimeException exception) {
            logException("RecordActivity", "startRecording", "", exception);
            showDialog(5);
            resetApp();
            return false;
        }
        recordStatus = 0;
        listenCallState(true);

        changeState(1);
        countHandler.startCounting();
        if (recAnimation != null) {
            recAnimation.start();
        }
        Button button = (Button) findViewById(R.id.button_rec_exec);
        if (button != null) {
            clearBackground(button);
            button.setBackgroundResource(R.drawable.rec_button_stop);
            button.setEnabled(true);
        } else {
            logError("RecordActivity", "startRecording", "Error : RecExecButton is null");
        }
        logEnd("RecordActivity", "startRecording", true);
        return true;
    }

    /**
     * Ends the take: the counter, the call listener, the recorder, the animation and the wake
     * locks. Safe in any state; a recorder that is not recording is left as it is.
     */
    public void stopRecorder() {
        logStart("RecordActivity", "stopRecorder", true);
        countHandler.stopCounting();
        setBeginningSoundFlag(false);
        listenCallState(false);
        if (recorder != null && recordStatus == 0) {
            try {
                recorder.stop();
            } catch (RuntimeException exception) {
                logException("RecordActivity", "stopRecorder", "", exception);
            }
            recordStatus = 1;
        }
        if (recAnimation != null && recAnimation.isRunning()) {
            recAnimation.stop();
        }
        runOnUiThread(new ReleaseWakeLockTask(this));
        logEnd("RecordActivity", "stopRecorder", true);
    }

    /**
     * Stops the take without the end sound and without registering the file, and goes back to
     * state 0; the time text is cleared a little later unless a new take has started.
     */
    public void stopRecorderNotScan() {
        logStart("RecordActivity", "stopRecorderNotScan", true);
        stopRecorder();
        changeState(0);
        recordTimeClearHandler.startPolling();
        logEnd("RecordActivity", "stopRecorderNotScan", true);
    }

    public void releaseRecorder() {
        logStart("RecordActivity", "releaseRecorder", true);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recordStatus = -1;
        logEnd("RecordActivity", "releaseRecorder", true);
    }

    /**
     * Releases the recorder and the sound player.
     */
    public void releaseMedia() {
        logStart("RecordActivity", "releaseMedia", true);
        releaseRecorder();
        releaseSoundPlayer();
        logEnd("RecordActivity", "releaseMedia", true);
    }

    /**
     * Stops any take and releases the recorder, the sound player and the wake locks. The state and
     * the screen are left as they are.
     */
    public void releaseApp() {
        logStart("RecordActivity", "releaseApp", true);
        stopRecorder();
        releaseMedia();
        logEnd("RecordActivity", "releaseApp", true);
    }

    /**
     * Returns the screen to its start: everything releaseApp does, then the time text, the
     * animation image and the record button are reset and the state becomes 0.
     */
    public void resetApp() {
        logStart("RecordActivity", "resetApp", true);
        releaseApp();
        initRecordTime();
        ImageView anim = (ImageView) findViewById(R.id.imageview_rec_animation);
        if (anim != null) {
            anim.setBackgroundResource(R.drawable.img_record_start);
        } else {
            logError("RecordActivity", "resetApp", "Error : RecAnimation is null");
        }
        changeState(0);
        logEnd("RecordActivity", "resetApp", true);
    }

    /**
     * @return 0 while the recorder records, 1 after it stopped, -1 when there is none
     */
    public int getRecordStatus() {
        return recordStatus;
    }

    private void listenCallState(boolean listen) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(callStateListener, listen ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
        }
    }

    private void resetRecButton() {
        Button button = (Button) findViewById(R.id.button_rec_exec);
        if (button != null) {
            clearBackground(button);
            button.setBackgroundResource(R.drawable.rec_button_start);
            button.setEnabled(true);
        }
    }

// ▼▼___________▼▼___________▼▼   ファイル    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * @return the file of the current take, or null before the first take
     */
    public String getRecordFilePath() {
        return recordFilePath;
    }

    /**
     * A file name that does not exist yet, VOICE_yyyyMMdd_HHmmss.m4a under external storage, with
     * _1, _2 ... added when a take of the same second exists.
     */
    private String createRecordFilePath() {
        File dir = Environment.getExternalStorageDirectory();
        String name = "VOICE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir, name + ".m4a");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".m4a");
        }
        logDebug("RecordActivity", "createRecordFilePath", "path : " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Deletes the file of the current take from storage; the media store is not touched.
     */
    public void deleteRecordFile() {
        logStart("RecordActivity", "deleteRecordFile", true);
        if (recordFilePath != null) {
            File file = new File(recordFilePath);
            if (file.exists() && !file.delete()) {
                logWarning("RecordActivity", "deleteRecordFile", "delete fail : " + recordFilePath);
            }
        }
        logEnd("RecordActivity", "deleteRecordFile", true);
    }

    /**
     * Deletes the registered content, its media store row and file, and forgets the current Uri.
     */
    public boolean deleteFile() {
        boolean ret = false;
        logStart("RecordActivity", "deleteFile", true);
        if (currentUri != null) {
            ret = new ExternalContentsControlAPI().delete(currentUri.toString(), getContentResolver());
            if (ret) {
                clearCurrentUri();
            } else {
                logError("RecordActivity", "deleteFile", "Error : DeleteDatabase is failed : " + currentUri);
            }
        }
        logEndWithResult("RecordActivity", "deleteFile", ret, true);
        return ret;
    }

    /**
     * Size of the current content from its file descriptor; 0 when there is none or on any error.
     */
    public int getCurrentContentSize() {
        logStart("RecordActivity", "getCurrentContentSize", true);
        int ret = 0;
        if (currentUri != null) {
            try {
                ContentResolver cr = getContentResolver();
                ParcelFileDescriptor pfd = cr.openFileDescriptor(currentUri, "r");
                if (pfd != null) {
                    long statsize = pfd.getStatSize();
                    if (0 < statsize) {
                        ret = (int) statsize;
                    }
                    pfd.close();
                }
            } catch (Exception e) {
                logException("RecordActivity", "getCurrentContentSize", "", e);
            }
        }
        logDebug("RecordActivity", "getCurrentContentSize", "FileSize : " + String.valueOf(ret));
        logEnd("RecordActivity", "getCurrentContentSize", true);
        return ret;
    }

    /**
     * The recorder's size limit: the free space less the reserved part.
     */
    public long getMaxFileSizeLimit() {
        return getMemoryCapacity() - RESERVED_MEMORY;
    }

    /**
     * Free bytes of external storage.
     */
    @SuppressWarnings("deprecation")
    public long getMemoryCapacity() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        logDebug("RecordActivity", "getMemoryCapacity", "free : " + String.valueOf(free));
        return free;
    }

    /**
     * @return 0 mounted, 1 removed, 2 unmounted, after the last media broadcast
     */
    public int getSdCardMountState() {
        return sdCardMountState;
    }

    public boolean checkFileExists(String fileName) {
        logDebug("RecordActivity", "checkFileExists", "fileName : " + fileName);
        return fileName != null && new File(fileName).exists();
    }

    public boolean setCurrentContentUri(Uri uri) {
        boolean ret = false;
        if ((uri != null) && (uri.isAbsolute())) {
            logDebug("RecordActivity", "setUri_currentContent", "uri : " + uri.toString());
            currentUri = uri;
            ret = true;
        } else {
            logError("RecordActivity", "setUri_currentContent", "Error : It tried to set a wrong uri");
        }
        return ret;
    }

// ▼▼___________▼▼___________▼▼   録音時間    ▼▼___________▼▼___________▼▼___________▼▼

    public void initRecordTime() {
        recordedSeconds = 0;
        drawRecordTime();
    }

    /**
     * @param newSeconds seconds to add to the recorded time
     */
    public void updateRecordTime(int newSeconds) {
        recordedSeconds += newSeconds;
        drawRecordTime();
    }

    /**
     * @return the recorded length in whole seconds; below 1 is too short to keep
     */
    public int getRecordedSeconds() {
        return recordedSeconds;
    }

    /**
     * @return the recorded time as {hours, minutes, seconds}
     */
    public int[] getRecordTimeHms() {
        int[] hms = new int[3];
        hms[0] = recordedSeconds / 3600;
        hms[1] = recordedSeconds % 3600 / 60;
        hms[2] = recordedSeconds % 60;
        return hms;
    }

    private void drawRecordTime() {
        TextView tv = (TextView) findViewById(R.id.textview_rec_total_time);
        if (tv != null) {
            int[] hms = getRecordTimeHms();
            tv.setText(String.format(getString(R.string.str_uni_print_time), hms[0], hms[1], hms[2]));
        } else {
            logError("RecordActivity", "drawRecordTime", "Error : TotalTimeView is null");
        }
    }

    /**
     * Shows the whole limit of the time mode once it has been reached.
     */
    public void drawLimitRecordTime() {
        logStart("RecordActivity", "drawLimitRecordTime", true);
        recordedSeconds = recTimeLimitMs / 1000;
        drawRecordTime();
        logEnd("RecordActivity", "drawLimitRecordTime", true);
    }

    public void switchRecordTimeMode() {
        logStart("RecordActivity", "switchRecordTimeMode", true);
        if (recordTimeMode == TIME_MODE_SHORT) {
            setLongRecordTime();
        } else {
            setShortRecordTime();
        }
        logEnd("RecordActivity", "switchRecordTimeMode", true);
    }

    public void setShortRecordTime() {
        recordTimeMode = TIME_MODE_SHORT;
        recTimeLimitMs = SHORT_RECORD_TIME_MS;
        drawRecordTimeMode();
    }

    public void setLongRecordTime() {
        recordTimeMode = TIME_MODE_LONG;
        recTimeLimitMs = LONG_RECORD_TIME_MS;
        drawRecordTimeMode();
    }

    /**
     * @return TIME_MODE_SHORT (1) or TIME_MODE_LONG (2)
     */
    public int getRecordTimeMode() {
        return recordTimeMode;
    }

    /**
     * Writes the time mode on the right soft button, in the content and in the soft key bar.
     */
    private void drawRecordTimeMode() {
        int textId = recordTimeMode == TIME_MODE_SHORT ? R.string.str_rec_mode_short : R.string.str_rec_mode_long;
        TextView tv = (TextView) getMainContentView().findViewById(R.id.textview_rec_time_mode);
        if (tv != null) {
            tv.setText(textId);
        }
        TextView key = (TextView) findViewById(R.id.sfb_right);
        if (key != null) {
            key.setText(textId);
        }
    }

    /**
     * Puts record_animation on the animation view, stopped, so that a new take can start it.
     */
    public void resetAnimation() {
        ImageView anim = (ImageView) findViewById(R.id.imageview_rec_animation);
        if (anim != null) {
            anim.setBackgroundResource(R.anim.record_animation);
            recAnimation = (AnimationDrawable) anim.getBackground();
            recAnimation.stop();
        } else {
            logError("RecordActivity", "resetAnimation", "Error : RecAnimation is null");
        }
    }

    public void setEnabledRecButton(boolean enabled) {
        Button button = (Button) findViewById(R.id.button_rec_exec);
        if (button != null) {
            button.setEnabled(enabled);
        } else {
            logError("RecordActivity", "setEnabledRecButton", "Error : RecExecButton is null");
        }
    }

// ▼▼___________▼▼___________▼▼   ファイル登録    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * Enters state 2 and scans the file of the current take; the scan ends in onScanCompleted.
     */
    public void startMediaScanner() {
        logStart("RecordActivity", "startMediaScanner", true);
        changeState(2);
        if (!mediaScanner.scanFile(getRecordFilePath())) {
            logWarning("RecordActivity", "startMediaScanner", "scan not started : " + getRecordFilePath());
        }
        logEnd("RecordActivity", "startMediaScanner", true);
    }

    public void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.str_rec_saving));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyListener(this));
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The eject of removable storage does not matter when the recordings are on internal storage.
     */
    static boolean isEjectIgnored() {
        return hasUsableStorage();
    }

    public void showRegisteredFileNameToast() {
        logStart("RecordActivity", "showRegisteredFileNameToast", true);
        String name = RecordPreferences.getSaveFileName(this);
        toast = Toast.makeText(this, getString(R.string.str_rec_saved_file, name), Toast.LENGTH_LONG);
        toast.show();
        logEnd("RecordActivity", "showRegisteredFileNameToast", true);
    }

// ▼▼___________▼▼___________▼▼   開始音・終了音    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * Plays the beginning sound; its end reaches the state's onForcedSoundCompletion. The new
     * take's file is named now, so leaving during the sound deletes it and not the last take.
     */
    public boolean playBeginningSound() {
        setBeginningSoundFlag(true);
        recordFilePath = createRecordFilePath();
        return playSound(R.raw.beginning_sound);
    }

    public void playEndSound() {
        setBeginningSoundFlag(false);
        playSound(R.raw.end_sound);
    }

    /**
     * The player's listeners are cleared after each completion, so a new player with this
     * activity as its listeners is made for every sound.
     */
    private boolean playSound(int soundId) {
        logStart("RecordActivity", "playSound", true);
        releaseSoundPlayer();
        soundPlayer = PreparingMediaPlayer.create();
        soundPlayer.setPlaybackCompletionListener(this);
        soundPlayer.setPlaybackErrorListener(this);
        try {
            soundPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + soundId));
            soundPlayer.start();
        } catch (IOException exception) {
            logException("RecordActivity", "playSound", "", exception);
            onPlaybackError(soundPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        } catch (RuntimeException exception) {
            logException("RecordActivity", "playSound", "", exception);
            onPlaybackError(soundPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
        logEnd("RecordActivity", "playSound", true);
        return true;
    }

    public void releaseSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public void setBeginningSoundFlag(boolean flag) {
        beginningSoundFlag = flag;
    }

    /**
     * @return true from the beginning sound until the take ends
     */
    public boolean isBeginningSoundFlag() {
        return beginningSoundFlag;
    }

// ▼▼___________▼▼___________▼▼   WakeLock    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * Keeps the CPU running and the screen dim-lit during a take; ReleaseWakeLockTask frees both.
     */
    public void acquireWakeLock(RecordActivity activity) {
        logStart("RecordActivity", "acquireWakeLock", true);
        new ReleaseWakeLockTask(activity).run();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordActivity00");
        cpuWakeLock.acquire();
        screenWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "RecordActivity01");
        screenWakeLock.acquire();
        logEnd("RecordActivity", "acquireWakeLock", true);
    }

// ▼▼___________▼▼___________▼▼   フラグ    ▼▼___________▼▼___________▼▼___________▼▼

    public void setPauseFlag(boolean flag) {
        pauseFlag = flag;
    }

    public boolean isPauseFlag() {
        return pauseFlag;
    }

    public void setFinishRecordFlag(boolean flag) {
        finishRecordFlag = flag;
    }

    public boolean isFinishRecordFlag() {
        return finishRecordFlag;
    }

    public void setNotScanFlag(boolean flag) {
        notScanFlag = flag;
    }

    public boolean getNotScanFlag() {
        return notScanFlag;
    }

// ▼▼___________▼▼___________▼▼   ソフトボタン・画面遷移    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * Binds the record button and the time mode buttons (softbutton01, sfb_right), which
     * AbstractActivity wires only on the playback screen.
     */
    public void setClickListeners(View.OnClickListener listener) {
        View button = findViewById(R.id.button_rec_exec);
        if (button != null) {
            button.setOnClickListener(listener);
        }
        View mode = getMainContentView().findViewById(R.id.softbutton01);
        if (mode != null) {
            mode.setOnClickListener(listener);
        }
        View key = findViewById(R.id.sfb_right);
        if (key != null) {
            key.setOnClickListener(listener);
        }
    }

    /**
     * The soft buttons work only in states 0 and 3 with mounted storage.
     */
    public void updateSoftButtonEnabled() {
        int state = getRecordStateId();
        boolean enabled = isExternalStorageMounted() && (state == 0 || state == 3);
        setSoftButtonEnabled(R.id.softbutton01, enabled);
        setSoftButtonEnabled(R.id.softbutton02, enabled);
        setSoftButtonsEnabled(enabled);
    }

    /**
     * The record screen has no options menu items; the menu opens only when it has visible items.
     */
    public boolean prepareOptionsMenu(Menu menu, int stateId) {
        logStart("RecordActivity", "prepareOptionsMenu", true);
        logDebug("RecordActivity", "prepareOptionsMenu", "state : " + String.valueOf(stateId));
        boolean result = menu.hasVisibleItems();
        logEndWithResult("RecordActivity", "prepareOptionsMenu", result, true);
        return result;
    }

    /**
     * Opens the list of recordings; the pick comes back to the state with request code 1.
     */
    public void startActivityPlayer() {
        logStart("RecordActivity", "startActivityPlayer", true);
        startActivityForResult(new Intent(this, VoiceFileListActivity.class), 1);
        logEnd("RecordActivity", "startActivityPlayer", true);
    }

    /**
     * Opens the playback screen on uri.
     */
    public void changeToPlayer(Uri uri) {
        logStart("RecordActivity", "changeToPlayer", true);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 多重起動回避
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(this, PlaybackActivity.class);
        startActivity(intent);
        logEnd("RecordActivity", "changeToPlayer", true);
    }

// ▼▼___________▼▼___________▼▼   ダイアログ    ▼▼___________▼▼___________▼▼___________▼▼

    /**
     * An error dialog whose cancel and keys go to this activity.
     */
    private AlertDialog createAlertDialog(int messageId, DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.str_dialog_title_error)
        .setMessage(messageId)
        .setPositiveButton(R.string.str_uni_ok, okListener)
        .create();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.setIcon(R.drawable.ic_cross);
        }
        dialog.setOnCancelListener(this);
        dialog.setOnKeyListener(new SearchKeyListener(this));
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        DialogInterface.OnClickListener okListener = new RecordWarningPopupClickListener(this);

        // 3 record-time error (closes the screen), 5 other error, 8 call in progress, 10 memory
        // full or size over, 11 storage removed, 12 storage unusable, 13 record-time error.
        switch (id) {
        case 3:
            dialog = createAlertDialog(R.string.str_uni_error_recordtime, new StopAndDeleteClickListener(this));
            break;
        case 5:
            dialog = errorDialog;
            break;
        case 8:
            dialog = createAlertDialog(R.string.str_rec_error_calling, okListener);
            break;
        case 10:
            dialog = createAlertDialog(R.string.str_rec_error_memory_full, okListener);
            break;
        case 11:
            confirmDialog = createAlertDialog(hasUsableStorage() ?
                    R.string.str_rec_error_unmount_phone_memory : R.string.str_rec_error_microSd_removed, okListener);
            dialog = confirmDialog;
            break;
        case 12:
            dialog = createAlertDialog(hasUsableStorage() ?
                    R.string.str_rec_error_phoneMemory_unavailable : R.string.str_rec_error_microSd_unavailable, okListener);
            break;
        case 13:
            recordTimeErrorDialog = createAlertDialog(R.string.str_uni_error_recordtime, okListener);
            dialog = recordTimeErrorDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

// ▼▼__________▼▼__________オーバーライドメソッド__________▼▼__________▼▼

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before changeState(0), whose state looks up the soft buttons.
        logStart("RecordActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        // 起動可否チェック
        if (!DeviceSupport.isSupported()) {
            finish();
        }

        // 呼び出しモード設定
        Intent intent = getIntent();
        if (intent != null) {
            callerMode = intent.getIntExtra("intent_action", 0);
        }

        setTitle(R.string.app_name);
        setContentView(R.layout.record);

        // ソフトボタンレイアウトの設定
        setupSoftKeys();
        setClickListeners(this);

        errorDialog = createAlertDialog(R.string.str_uni_error_other, new RecordWarningPopupClickListener(this));
        callStateListener = new CallStateListener(this);
        mediaScanner = new MediaScannerWrapper(this);
        mediaScanner.setListener(this);

        changeState(0);

        if (null == savedInstanceState) {
            setLongRecordTime();
        } else {
            restoreSavedState(savedInstanceState);
        }
        drawRecordTime();

        findViewById(R.id.button_rec_exec).requestFocus();
        logEnd("RecordActivity", "onCreate", true);
    }

    /**
     * A take cannot go on after recreation, so a saved state 1 comes back as 0.
     */
    private void restoreSavedState(Bundle state) {
        logStart("RecordActivity", "onCreate_Saved", true);
        RecorderSaveInstance rs = state.getParcelable("RecorderSaveInstance");
        if (rs != null) {
            recordFilePath = rs.recordFilePath;
            recordedSeconds = rs.recordedSeconds;
            if (rs.recordTimeMode == TIME_MODE_SHORT) {
                setShortRecordTime();
            } else {
                setLongRecordTime();
            }
            finishRecordFlag = rs.finishRecordFlag;
            notScanFlag = rs.notScanFlag;
            currentUri = RecordPreferences.getRecUri(this);
            changeState(rs.stateId == 1 ? 0 : rs.stateId);
        }
        logEnd("RecordActivity", "onCreate_Saved", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logStart("RecordActivity", "onSaveInstanceState", true);
        super.onSaveInstanceState(outState);

        RecorderSaveInstance rs = new RecorderSaveInstance();
        rs.stateId = getRecordStateId();
        rs.recordFilePath = recordFilePath;
        rs.recordedSeconds = recordedSeconds;
        rs.recordTimeMode = recordTimeMode;
        rs.finishRecordFlag = finishRecordFlag;
        rs.notScanFlag = notScanFlag;
        outState.putParcelable("RecorderSaveInstance", rs);

        RecordPreferences.setRecUri(this, currentUri);
        RecordPreferences.setRecordState(this, rs.stateId);
        logEnd("RecordActivity", "onSaveInstanceState", true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity replaces its layout itself, so the new views get their listeners, texts and
        // the state's look before the soft buttons are shown again.
        logStart("RecordActivity", "onConfigurationChanged", true);
        setContentView(R.layout.record);
        // The soft button content belongs to the old layout.
        softButtonContainer = null;
        setupSoftKeys();
        setClickListeners(this);
        drawRecordTime();
        drawRecordTimeMode();
        pressState.onStartState();
        pressState.onConfigurationChanged(newConfig);
        animateContainerIn();
        findViewById(R.id.rootFrame).requestFocus();

        super.onConfigurationChanged(newConfig);
        logEnd("RecordActivity", "onConfigurationChanged", true);
    }

    @Override
    protected void onResume() {
        logStart("RecordActivity", "onResume", true);
        super.onResume();
        pressState.onResume();
        animateContainerIn();

        // An error found while the screen was away is shown now.
        int restartPopup = RecordPreferences.getShowPopAtRestart(this);
        if (restartPopup != 0) {
            pendingErrorId = restartPopup;
            RecordPreferences.setShowPopAtRestart(this, 0);
        }
        if (pendingErrorId != 0) {
            pendingErrorId = 0;
            showDialog(13);
        }
        logEnd("RecordActivity", "onResume", true);
    }

    @Override
    protected void onPause() {
        logStart("RecordActivity", "onPause", true);
        super.onPause();
        pressState.onPause();
        runOnUiThread(new ReleaseWakeLockTask(this));
        closeOptionsMenu();
        logEnd("RecordActivity", "onPause", true);
    }

    @Override
    protected void onRestart() {
        logStart("RecordActivity", "onRestart", true);
        super.onRestart();
        pressState.onRestart();
        logEnd("RecordActivity", "onRestart", true);
    }

    @Override
    protected void onStop() {
        logStart("RecordActivity", "onStop", true);
        super.onStop();
        pressState.onStop();
        logEnd("RecordActivity", "onStop", true);
    }

    @Override
    protected void onDestroy() {
        logStart("RecordActivity", "onDestroy", true);
        super.onDestroy();
        pressState.onDestroy();
        runOnUiThread(new ExecuteRecordTask(this));
        closeProgressDialog();
        logEnd("RecordActivity", "onDestroy", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logStart("RecordActivity", "onActivityResult", true);
        super.onActivityResult(requestCode, resultCode, data);
        pressState.onActivityResult(requestCode, resultCode, data);
        logEnd("RecordActivity", "onActivityResult", true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        logStart("RecordActivity", "onCancel", true);
        pressState.onCancel(dialog);
        logEnd("RecordActivity", "onCancel", true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        logStart("RecordActivity", "onClick(DialogInterface)", true);
        pressState.onDialogClick(dialog, which);
        logEnd("RecordActivity", "onClick(DialogInterface)", true);
    }

    @Override
    public void onClick(View view) {
        logStart("RecordActivity", "onClick(View)", true);
        pressState.onViewClick(view);
        logEnd("RecordActivity", "onClick(View)", true);
    }

    @Override
    public boolean onLongClick(View view) {
        logStart("RecordActivity", "onLongClick(View)", true);
        boolean result = pressState.onViewLongClick(view);
        logEndWithResult("RecordActivity", "onLongClick(View)", result, true);
        return result;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        pressState.onTouch(view, event);
        return super.onTouch(view, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logStart("RecordActivity", "onKeyDown", true);
        boolean result = pressState.onKeyDown(keyCode, event);
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        logEndWithResult("RecordActivity", "onKeyDown", result, true);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logStart("RecordActivity", "onKeyUp", true);
        boolean result = pressState.onKeyUp(keyCode, event);
        if (!result) {
            super.onKeyUp(keyCode, event);
        }
        logEndWithResult("RecordActivity", "onKeyUp", result, true);
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        logStart("RecordActivity", "onPrepareOptionsMenu", true);
        boolean result = pressState.onPrepareOptionsMenu(menu);
        logEndWithResult("RecordActivity", "onPrepareOptionsMenu", result, true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logStart("RecordActivity", "onOptionsItemSelected", true);
        boolean result = pressState.onOptionsItemSelected(item.getItemId());
        logEndWithResult("RecordActivity", "onOptionsItemSelected", result, true);
        return result;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        logStart("RecordActivity", "onError(MediaRecorder)", true);
        logDebug("RecordActivity", "onError(MediaRecorder)", "what : " + String.valueOf(what) + ", extra : " + String.valueOf(extra));
        pressState.onRecorderError(mr, what, extra);
        logEnd("RecordActivity", "onError(MediaRecorder)", true);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        logStart("RecordActivity", "onInfo(MediaRecorder)", true);
        logDebug("RecordActivity", "onInfo(MediaRecorder)", "what : " + String.valueOf(what) + ", extra : " + String.valueOf(extra));
        pressState.onRecorderInfo(mr, what, extra);
        logEnd("RecordActivity", "onInfo(MediaRecorder)", true);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        logStart("RecordActivity", "onError(MediaPlayer)", true);
        pressState.onPlayerError(mediaPlayer, what, extra);
        logEndWithResult("RecordActivity", "onError(MediaPlayer)", true, true);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        logStart("RecordActivity", "onInfo(MediaPlayer)", true);
        pressState.onPlayerInfo(mediaPlayer, what, extra);
        logEndWithResult("RecordActivity", "onInfo(MediaPlayer)", true, true);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        logStart("RecordActivity", "onSeekComplete", true);
        pressState.onSeekComplete(mediaPlayer);
        logEnd("RecordActivity", "onSeekComplete", true);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        logStart("RecordActivity", "onCompletion", true);
        pressState.onCompletion(mediaPlayer);
        logEnd("RecordActivity", "onCompletion", true);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        logStart("RecordActivity", "onPrepared", true);
        pressState.onPrepared(mediaPlayer);
        logEnd("RecordActivity", "onPrepared", true);
    }

    /**
     * The end of the beginning or end sound.
     */
    @Override
    public void onPlaybackCompleted(PreparingMediaPlayer mp) {
        logStart("RecordActivity", "onCompletion(MediaYamaha)", true);
        pressState.onForcedSoundCompletion(mp);
        logEnd("RecordActivity", "onCompletion(MediaYamaha)", true);
    }

    @Override
    public void onPlaybackError(PreparingMediaPlayer mp, int what, int extra) {
        logStart("RecordActivity", "onForcedSoundError(MediaYamaha)", true);
        pressState.onForcedSoundError(mp, what, extra);
        logEnd("RecordActivity", "onForcedSoundError(MediaYamaha)", true);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        logStart("RecordActivity", "onScanCompleted", true);
        logDebug("RecordActivity", "onScanCompleted", "path : " + path + ", uri : " + uri);
        RecordPreferences.setScanCompleted(this, true);
        pressState.onScanCompleted(path, uri);
        logEnd("RecordActivity", "onScanCompleted", true);
    }

    /**
     * Media broadcasts, received also in the background, go to the state after the mount state is
     * noted.
     */
    @Override
    public void onMediaStateChanged(Context context, Intent intent) {
        logStart("RecordActivity", "onReceive_Media", true);
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            sdCardMountState = 0;
        } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            sdCardMountState = 1;
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            sdCardMountState = 2;
        }
        pressState.onReceive(context, intent);
        logEnd("RecordActivity", "onReceive_Media", true);
    }

    /**
     * A bad removal while the screen is in front is told with a toast.
     */
    @Override
    public void onForegroundMediaStateChanged(Context context, Intent intent) {
        logStart("RecordActivity", "onReceive_Media_foreground", true);
        if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent.getAction())) {
            toast = Toast.makeText(this, hasUsableStorage() ?
                    R.string.str_rec_error_phoneMemory_unavailable : R.string.str_rec_error_microSd_unavailable, Toast.LENGTH_LONG);
            runOnUiThread(new ShowWarningDialogTask(this));
        }
        logEnd("RecordActivity", "onReceive_Media_foreground", true);
    }

    @Override
    void onBatteryLow(Context context, Intent intent) {
        logStart("RecordActivity", "onReceive_BatteryLow", true);
        toast = Toast.makeText(this, R.string.str_uni_error_battery, Toast.LENGTH_LONG);
        runOnUiThread(new ShowBatteryDialogTask(this));
        pressState.onReceive(context, intent);
        logEnd("RecordActivity", "onReceive_BatteryLow", true);
    }
}
