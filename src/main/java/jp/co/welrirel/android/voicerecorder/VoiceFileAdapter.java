/*
 * List adapter that inflates voice_file_list_item rows and fills their title, time and size text
 * from a list of RecordingItem. getView reuses convertView when one is given and binds the item at
 * that position.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class VoiceFileAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final VoiceFileListActivity activity;
    /**
     * Starts empty. getCount and getRecordingItem allow it to be null, but getView reads it
     * directly.
     */
    ArrayList<RecordingItem> items = new ArrayList<RecordingItem>();

    public VoiceFileAdapter(VoiceFileListActivity activity,Context context) {
    	this.activity = activity;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private final void bindView(View view, RecordingItem item) {
        TextView tv;
        tv = ((TextView)view.findViewById(R.id.title));
        tv.setText(item.title);
        tv = ((TextView)view.findViewById(R.id.time));
        tv.setText(item.date);
        tv = ((TextView)view.findViewById(R.id.size));
        tv.setText(item.size);
    }

    public RecordingItem getRecordingItem(int pos) {
        if (items != null) {
            // Accepts 0 through size-1: with 3 items, positions 0 to 2 return an item, while 3 or
            // -1 return null.
            if (pos >= 0 && pos <= (items.size() - 1))
                return items.get(pos);
        }
        return null;
    }

    /* BaseAdapter abstract method BEGIN */
    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the RecordingItem; callers that need the item use
        // getRecordingItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        view = (convertView == null) ? inflater.inflate(R.layout.voice_file_list_item, parent, false) : convertView;
        bindView(view, items.get(position));

        return view;
    }
    /* BaseAdapter abstract method END */
}
