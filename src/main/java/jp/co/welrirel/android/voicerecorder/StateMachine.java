/*
 * Holds the single current RecordState and forwards every activity, dialog, media, seek bar and
 * view callback to it, returning its result where there is one. state starts null, so setState
 * must run before any other call but onDestroy, or the forwarding throws NullPointerException;
 * onDestroy does nothing before the first setState, as for an activity that finished early in
 * onCreate. Changing state only calls onEnterState on the new state; the old state gets no exit
 * call.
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

public class StateMachine {
	/**
	 * Null until the first setState.
	 */
	private RecordState state = null;

	protected void onPause() {
		state.onPause();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		state.onActivityResult(requestCode, resultCode, data);
	}

	public void onReceive(Context context, Intent intent) {
		state.onReceive(context, intent);
	}

	public void onCancel(DialogInterface dialog) {
		state.onCancel(dialog);
	}

	public void onDialogClick(DialogInterface dialog, int which) {
		state.onDialogClick(dialog, which);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		state.onConfigurationChanged(newConfig);
	}

	public void onCompletion(MediaPlayer mp) {
		state.onCompletion(mp);
	}

	public void onRecorderError(MediaRecorder mr, int what, int extra) {
		state.onRecorderError(mr, what, extra);
	}

	public void onViewClick(View v) {
		state.onViewClick(v);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		state.onStartTrackingTouch(seekBar);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		state.onProgressChanged(seekBar, progress, fromUser);
	}

	public void onScanCompleted(String path, Uri uri) {
		state.onScanCompleted(path, uri);
	}

	public void setState(RecordState recordState) {
		final String TAG = "State";
		Logger.logStart(TAG, "setState", true);
		// Both branches assign the new state; they differ only in the log text, which uses each
		// state's name field.
		if (state != null) {
			Logger.logDebug(TAG, "setState", state.name + "->"
					+ recordState.name);
			state = recordState;
		} else {
			Logger.logDebug(TAG, "setState", "Non State->" + recordState.name);
			state = recordState;
		}
		// onEnterState runs after the assignment, so anything it forwards already reaches the new
		// state.
		state.onEnterState();
		Logger.logEnd(TAG, "setState", true);
	}

	public void onForcedSoundCompletion(final PreparingMediaPlayer player) {
    	final String TAG = "State";
    	Logger.logStart(TAG, "onCompletion(MediaYamaha)", true);
    	state.onForcedSoundCompletion(player);
		Logger.logEnd(TAG, "onCompletion(MediaYamaha)", true);
	}

	public void onForcedSoundError(final PreparingMediaPlayer player, int what, int extra) {
		final String TAG = "State";
		Logger.logStart(TAG, "onForcedSoundError(MediaYamaha)", true);

		boolean result = false;
    	// The state's onForcedSoundError returns nothing, so the logged result is always false.
    	state.onForcedSoundError(player, what, extra);

        Logger.logEndWithResult(TAG, "onForcedSoundError(MediaYamaha)", result, true);
	}

	public boolean onOptionsItemSelected(int id) {
		// The base state answers false for every id.
		return state.onOptionsItemSelected(id);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return state.onKeyDown(keyCode, event);
	}

	public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		return state.onPlayerError(mp, what, extra);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return state.onPrepareOptionsMenu(menu);

	}

	public boolean onTouch(View v, MotionEvent event) {
		return state.onTouch(v, event);
	}

	protected void onResume() {
		state.onResume();
	}

	public void onPrepared(MediaPlayer mp) {
		state.onPrepared(mp);
	}

	public void onRecorderInfo(MediaRecorder mr, int what, int extra) {
		state.onRecorderInfo(mr, what, extra);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		state.onStopTrackingTouch(seekBar);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return state.onKeyUp(keyCode, event);
	}

	public boolean onPlayerInfo(MediaPlayer mp, int what, int extra) {
		return state.onPlayerInfo(mp, what, extra);
	}

	public boolean onViewLongClick(View v) {
		return state.onViewLongClick(v);
	}

	protected void onDestroy() {
		if (state != null) {
			state.onDestroy();
		}
	}

	public void onSeekComplete(MediaPlayer mp) {
		state.onSeekComplete(mp);
	}

	protected void onStop() {
		state.onStop();
	}

	protected void onRestart() {
		final String TAG = "State";
		Logger.logStart(TAG, "onRestart", true);
		// Reaches the base no-op unless the current state overrides onRestart; RecordStateStop
		// does not.
		state.onRestart();
		Logger.logEnd(TAG, "onRestart", true);
	}

	public int getStateId() {
		// 0 for RecordStateStop, -1 for any state that keeps the base default.
		return state.getStateId();
	}

	protected void onStartState() {
		state.onStartState();
	}

}
