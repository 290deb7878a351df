/*
 * Builds a rename dialog with a single-line text field preset to the current title, plus OK and
 * Cancel buttons. Both buttons call the same listener, which tells them apart by its button
 * argument and can read the typed text from titleEditText.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

class TitleEditDialog extends AlertDialog {
	EditText titleEditText;
	final PlaybackActivity activity;
	
	public TitleEditDialog(
			PlaybackActivity activity, Context context, DialogInterface.OnClickListener listener, String currentTitle) {
		super(context);
		
		this.activity = activity;
		
		Logger.logStart("TitleEditDialog", "TitleEditDialog", true);
		
		titleEditText = new EditText(context);
		titleEditText.setText(currentTitle);
		titleEditText.setSingleLine();
		// setWidth fixes the field at 400 px, and setMaxWidth caps it at 500 px.
		titleEditText.setWidth(400);
		titleEditText.setMaxWidth(500);
		
		setTitle(activity.getString(R.string.str_play_edit_title));
		setButton(activity.getString(android.R.string.ok), listener);
		setButton2(activity.getString(android.R.string.cancel),  listener);
		setView(titleEditText);
		
		Logger.logEnd("TitleEditDialog", "TitleEditDialog", true);
	}

}
