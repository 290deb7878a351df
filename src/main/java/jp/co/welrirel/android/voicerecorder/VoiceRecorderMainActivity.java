/*
 * Entry activity that routes a launch. With external storage removed, it stays open on an
 * unmounted-storage screen. Otherwise it broadcasts a finish action, starts RecordActivity or
 * PlaybackActivity from the launch intent, and finishes. A RECORD_SOUND_ACTION launch is started
 * for result with request code 10 and kept alive, so onActivityResult can pass the recording
 * result back.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

public class VoiceRecorderMainActivity extends Activity{
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logStart("VoiceRecorderMainActivity", "onActivityResult", true);
        Logger.logDebug("VoiceRecorderMainActivity", "onActivityResult", 
        		"requestCode : " + String.valueOf(requestCode));
		Logger.logDebug("VoiceRecorderMainActivity", "onActivityResult",
				"resultCode : " + String.valueOf(resultCode));

		switch (requestCode) {
			case 10:
				// Only an OK result from request 10 is copied as this activity's result; the
				// activity finishes for every result.
				if(resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK, data);
				}
				break;

			default:
				break;
		}
		finish();
		Logger.logEnd("VoiceRecorderMainActivity", "onActivityResult", true);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	Logger.logStart("VoiceRecorderMainActivity", "onConfigurationChanged", true);
    	// Any configuration change rebuilds the unmounted-storage screen. It repeats the onCreate
    	// adjustment that swaps the message and hides the SD icon when hasUsableStorage is true.
    	getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_theme));
    	setContentView(R.layout.unmounted_memory);
    	if(AbstractActivity.hasUsableStorage() == true){
    		TextView sdMessage = (TextView)findViewById(R.id.sd_message);
	        sdMessage.setText(R.string.str_rec_error_unmount_phone_memory);
	        View sdIcon = findViewById(R.id.sd_icon);
	        sdIcon.setVisibility(View.GONE);
    	}
    	super.onConfigurationChanged(newConfig);
    	Logger.logEnd("VoiceRecorderMainActivity", "onConfigurationChanged", true);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	Logger.logStart("VoiceRecorderMainActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
        // On an unsupported device the activity only finishes.
        if (DeviceSupport.isSupported() == false) {
        	finish();
        	return;
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state)) {
        	setContentView(R.layout.unmounted_memory);
        	if(AbstractActivity.hasUsableStorage() == true){
        		TextView sdMessage = (TextView)findViewById(R.id.sd_message);
    	        sdMessage.setText(R.string.str_rec_error_unmount_phone_memory);
    	        View sdIcon = findViewById(R.id.sd_icon);
    	        sdIcon.setVisibility(View.GONE);
        	}
        } else {
        	// Broadcast with this action, sent before the next screen is started.
        	sendBroadcast(new Intent("jp.co.welrirel.android.voicerecorder.actio_finish_task"));
        	
        	if (getIntent().getDataString() == null) {
        		Intent recordIntent = new Intent();
        		recordIntent.setClass(this, RecordActivity.class);
        		
				String action = getIntent().getAction();
        		if(MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(action)){
					// On recreation the child started earlier is not launched again; the return
					// skips finish either way, so the result can still arrive.
					if(savedInstanceState == null){
						recordIntent.putExtra("intent_action", 1);

						startActivityForResult(recordIntent, 10);
					}
					return;
				}
				
				// Other data-less launches open RecordActivity directly and fall through to
				// finish.
				startActivity(recordIntent);
        	} else {
				Uri uri = getIntent().getData();
				if(uri != null){
					Logger.logDebug("VoiceRecorderMainActivity", "onCreate", "URI : " + uri.toString());
					// Only an absolute URI opens playback; a relative or null URI is logged and
					// the activity just finishes.
					if(true == uri.isAbsolute()){
						Intent playbackIntent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
						playbackIntent.setClass(this, PlaybackActivity.class);
						startActivity(playbackIntent);
					}
					else{
						Logger.logWarning("VoiceRecorderMainActivity", "onCreate", "Error : URI is not absolutely");
					}
				}
				else{
					Logger.logWarning("VoiceRecorderMainActivity", "onCreate", "Error : URI is null");
				}
        	}
        	finish();
        	Logger.logEnd("VoiceRecorderMainActivity", "onCreate", true);
        }
	}
	
}
