/*
 * Seek bar that refuses left and right D-pad keys, leaving every other key to the standard SeekBar
 * handling.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * A CustomSeekBar class. 
 */
public class CustomSeekBar extends SeekBar {

	/**
	 * A constructor. 
	 * @param context A Context.
	 * @param attrs A attribute set.
	 */
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This method is called when event is pressed a key.  (non-Javadoc)
	 * @see android.view.KeyEvent.Callback#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: //$FALL-THROUGH$
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				// Returning false marks the key as unhandled, so it passes on to other handlers
				// instead of moving the bar's progress.
				handled = false;
				break;
			}
			default: {
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}
	
}
