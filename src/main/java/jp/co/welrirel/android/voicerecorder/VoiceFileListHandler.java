/*
 * Receives file query results on its own thread. A message with what 1 carries an ArrayList of
 * RecordingItem in obj, which goes to updateFileList; any other what value is ignored. The cast is
 * unchecked, so senders must put exactly that list type in obj.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class VoiceFileListHandler extends Handler {
	final VoiceFileListActivity activity;
	VoiceFileListHandler(VoiceFileListActivity activity) {
		this.activity = activity;
	}

    @Override
    public void handleMessage (Message msg) {
        switch(msg.what) {
            // DISPLAY_MSG
            case 1:
            {
            	Logger.logDebug("VoiceFileListActivity","handleMessage","DISPLAY_MSG");
                @SuppressWarnings("unchecked")
				ArrayList<RecordingItem> list=(ArrayList<RecordingItem>) msg.obj;
                activity.updateFileList(list);
            } break;
        }
    }
}
