/*
 * Lists recorded voice files and hands the chosen one back to the caller. onCreate builds the list
 * and its adapter, starts a VoiceFileQueryThread, and registers a MediaScanReceiver for
 * scanner-finished and mounted broadcasts plus a VoiceFileObserver on external audio; the thread
 * and the observer are both built with the same fileLoader handler. updateFileList swaps the
 * adapter's items or shows the empty view, and a tapped row ends the activity with a playback
 * intent as its result. The two registration flags keep each register and unregister call from
 * running twice, and onDestroy undoes both.
 */
package jp.co.welrirel.android.voicerecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VoiceFileListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	public VoiceFileAdapter adapter;
	
	private TextView emptyView;
	
	VoiceFileListHandler fileLoader;
	private VoiceFileObserver mediaObserver;
	private boolean receiverRegistered;
	private boolean observerRegistered;

	private MediaScanReceiver scanReceiver;

    private void registerMediaObserver(){
    	if(mediaObserver != null && false == observerRegistered){
    		getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
    				true, mediaObserver);
    	    observerRegistered = true;
    	}
    }
    
    private void unregisterMediaObserver(){
    	// Runs only while the flag shows the observer as registered, and also requires
    	// scanReceiver to be set.
    	if(scanReceiver != null && observerRegistered == true){
    		getContentResolver().unregisterContentObserver(mediaObserver);
    	    observerRegistered = false;
    	}
    }
    
    /**
     * Start receiver.
     */
    private void registerScanReceiver() {
        if ((scanReceiver != null) && (receiverRegistered == false)) {
            IntentFilter filter = new IntentFilter();
        	filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        	filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // The file data scheme is needed because these media broadcasts carry a file URI of
            // the storage path, and a filter with no scheme would not match them.
            filter.addDataScheme("file");
            registerReceiver(scanReceiver, filter);
            receiverRegistered = true;
        }
    }
    
    /**
     * Stop receiver.
     */
    private void unregisterScanReceiver() {
        if ((scanReceiver != null) && (receiverRegistered == true)) {
            unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Format file size string.
     * @param fileSize File size.
     * @return Format file size string.
     */
    protected String formatFileSize(final long fileSize) {
    	
    	StringBuilder buf = new StringBuilder();
        Logger.logDebug("VoiceFileListActivity", "formatFileSize()", "filesize="+fileSize);
    	
    	// Error
        if (fileSize == -1) {
            buf.append(getResources().getString(R.string.file_size_value_none));
    	}
        // 1Kbyte Less = byte
        else if (fileSize < 1024L) {
    	    buf.append(fileSize);
    	    buf.append(getResources().getString(R.string.file_size_unit_byte));
    	}
        // 1Mbyte Less = kbyte
        else if (fileSize < 1048576L) {
    	    // Rounds up when the remainder is at least a tenth of a kilobyte: 1536 gives 1 plus
    	    // 512*10/1024 = 5, so 2; 1100 gives remainder 76 and 760/1024 = 0, so 1.
    	    long kiloBytes = (fileSize / 1024L);
    	    if (((fileSize % 1024L)
    	    		* 10L
    	    		/ 1024L) >= 1) {
    	        kiloBytes ++;
    	    }
    	    buf.append(kiloBytes);
    	    buf.append(getResources().getString(R.string.file_size_unit_kiro));
    	}
        // 1000Mbyte Less = Mbyte
        else if (fileSize < 1048576000L) {
    	    // tenthsOfMega holds tenths of a megabyte, truncated, and is bumped when the hundredths
    	    // digit is nonzero: 1600000 gives 16000000/1048576 = 15 and 160000000/1048576 = 152,
    	    // digit 2, so 16, printed as 1.6.
    	    long tenthsOfMega =
    	        ((fileSize * 10L)
    	        		/ 1048576L);
    	    // Products stay below about 1.1e14 here and in the gigabyte branch, so the
    	    // multiplications cannot overflow a long.
    	    if (((fileSize * 100L)
    	    		/ 1048576L)
    	    			% 10L >= 1) {
    	        tenthsOfMega ++;
    	    }
    	    buf.append((tenthsOfMega / 10L));
    	    buf.append(getResources().getString(R.string.file_size_unit_dot));
    	    buf.append((tenthsOfMega % 10L));
    	    buf.append(getResources().getString(R.string.file_size_unit_mega));
    	}
        // 1000Gbyte Less = Gbyte
        else if (fileSize < 1073741824000L) {
    	    long tenthsOfGiga =
    	        ((fileSize * 10L)
    	        		/ 1073741824L);
    	    if (((fileSize * 100L)
    	    		/ 1073741824L)
    	    			% 10L >= 1) {
    	        tenthsOfGiga ++;
    	    }
    	    buf.append((tenthsOfGiga / 10L));
    	    buf.append(getResources().getString(R.string.file_size_unit_dot));
    	    buf.append((tenthsOfGiga % 10L));
    	    buf.append(getResources().getString(R.string.file_size_unit_giga));
    	}
        // More than 1000Gbyte
        else {
    	    return getResources().getString(R.string.file_size_value_none);
    	}
    	
        return buf.toString();
    }

    protected void openPlayer(Uri fileUri){
    	Logger.logStart("VoiceFileListActivity", "changeToPlayer", true);
    	
    	// The intent is passed back through setResult and finish instead of being started here, so
    	// it reaches the launching activity only as this activity's result.
    	Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		viewIntent.setData(fileUri);
		viewIntent.setClass(this, PlaybackActivity.class);
		setResult(Activity.RESULT_OK, viewIntent);
		finish();
		
		Logger.logDebug("VoiceFileListActivity", "changeToPlayer", "uri : " + fileUri.toString());
		Logger.logEnd("VoiceFileListActivity", "changeToPlayer", true);
    }
    
    /**
     * Update file list.
     */
    protected void updateFileList(ArrayList<RecordingItem> fileList) {
    	
    	// A null list leaves the current items and visibility untouched, and a list that arrives
    	// after onDestroy has dropped the adapter is ignored.
    	if(fileList == null || adapter == null){
    		return;
    	}

        if (fileList.size() >= 1) {
            adapter.items.clear();
            adapter.items.addAll(fileList);
            adapter.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
        	listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            
        	// The SD-specific empty text is set only for removable storage; otherwise the layout's
        	// own text stays.
        	if(Environment.isExternalStorageRemovable()){
        		emptyView.setText(R.string.non_data_sd);
            }
        }
    }
    
    /**
     * Format a time as date string.
     * @param time Time in milliseconds.
     * @return Formatted date string.
     */
    @SuppressLint("SimpleDateFormat")
	protected String formatDate(long time) {
        // A new formatter is built on each call, using the default locale and time zone, and gives
        // year/month/day with 24-hour time.
        final SimpleDateFormat   format =
            new SimpleDateFormat("yyyy/MM/dd HH:mm");

        return format.format(new Date(time));
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_file_list);
        
        // receiverRegistered is false on a new instance, so the receiver is always registered
        // here, before the views exist.
        scanReceiver = new MediaScanReceiver(this);
        if(receiverRegistered == false){
        	registerScanReceiver();
        }
        
        listView = (ListView)findViewById(R.id.voice_list);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new VoiceFileAdapter(this, this);
        listView.setAdapter(adapter);
        
        emptyView = (TextView)findViewById(R.id.no_app);
        
        // Start FileThread.
        fileLoader = new VoiceFileListHandler(this);
        // fileLoader must exist before the thread and the observer are built, since both receive
        // it.
        new VoiceFileQueryThread(this, fileLoader, "VoiceFileThread").start();
		
        mediaObserver = new VoiceFileObserver(this, fileLoader);
		if(observerRegistered == false){
		    registerMediaObserver();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (receiverRegistered) {
        	unregisterScanReceiver();
        }
        if (observerRegistered) {
        	unregisterMediaObserver();
        }
		
        // Clears and drops the adapter's item list so the activity no longer holds the records.
        if (adapter != null) {
            adapter.items.clear();
            adapter.items = null;
            adapter = null;
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
    	// A null item for the position is ignored, and the activity stays open.
    	RecordingItem item = adapter.getRecordingItem(position);

    	if (item != null) {
    		openPlayer(item.uri);
    	}
	}
}
