/*
 * Base for the recorder's states: every callback that StateMachine forwards has a do-nothing
 * default here, so a state overrides only the events it handles. Boolean handlers default to
 * false, meaning not handled, except onPrepareOptionsMenu, which returns true. getStateId returns
 * -1 unless overridden.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

public abstract class RecordState {

	protected void onPause() {
	}

	protected void onResume() {
	}

	protected void onEnterState() {
	}

	protected void onStartState() {
	}

	protected void onStop() {
	}

	protected void onRestart() {
	}

	protected void onDestroy() {
	}

	public int getStateId() {
		// -1 marks a state without its own id; RecordStateStop returns 0.
		return -1;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onReceive(Context context, Intent intent) {
	}

	public void onCancel(DialogInterface dialog) {
	}

	public void onDialogClick(DialogInterface dialog, int which) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onPrepared(MediaPlayer mp) {
	}

	public void onRecorderError(MediaRecorder mr, int what, int extra) {
	}

	public void onViewClick(View v) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onScanCompleted(String path, Uri uri) {
	}

	/**
	 * Only logs under the StateBase tag. A state that must react, as RecordStateStop does,
	 * overrides this method, and likewise onForcedSoundCompletion.
	 */
	public void onForcedSoundError(final PreparingMediaPlayer player, int what, int extra) {
		final String TAG = "StateBase";
		Logger.logStart(TAG, "onForcedSoundError(MediaYamaha)", true);
		Logger.logEnd(TAG, "onForcedSoundError(MediaYamaha)", true);
	}

	public boolean onOptionsItemSelected(int item) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onCompletion(MediaPlayer mp) {
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
	    return true;
	}

	public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onSeekComplete(MediaPlayer mp) {
		
	}

	public boolean onTouch(View v, MotionEvent e) {
		return false;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public boolean onViewLongClick(View v) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onForcedSoundCompletion(final PreparingMediaPlayer player) {
		final String TAG = "StateBase";
		Logger.logStart(TAG, "onCompletion(MediaYamaha)", true);
		Logger.logEnd(TAG, "onCompletion(MediaYamaha)", true);
	}

	public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
	}

	/**
	 * Set once by the constructor; StateMachine.setState prints it when logging a transition.
	 */
	public String name;

	public RecordState(String name) {
		this.name = name;
	}

}
