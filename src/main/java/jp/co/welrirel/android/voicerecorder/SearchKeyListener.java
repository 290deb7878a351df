/*
 * Dialog key listener that consumes only the search key by returning true. Every other key returns
 * false, so the dialog handles it normally.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

	SearchKeyListener(RecordActivity activity) {
		this.activity = activity;
	}

	final RecordActivity activity;

	@Override
	public boolean onKey(
			final DialogInterface dialog,
			final int keyCode,
			final KeyEvent event) {
		// Searchキーのみ消費する
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

}
