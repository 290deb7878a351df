/*
 * AlertDialog that shows the current recording's title, date, file name and size, read from fields
 * of the playback activity. The constructor inflates the detailinfo layout and adds an OK button
 * wired to the caller's listener. show() first displays the dialog, then fills the text views,
 * then posts a DetailInfoFocusRunnable. That runnable calls canScroll to decide whether the OK
 * button should take focus or focus should stay with the scrolling content.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

class DetailInfoDialog extends AlertDialog {
    final PlaybackActivity activity;
    public DetailInfoDialog(PlaybackActivity a, Context context, OnClickListener l) {
        super(context);
        activity = a;
        Logger.logStart("DetailInfoDialog", "DetailInfoDialog", true);
        setTitle(activity.getString(R.string.str_play_detail_info));
        View view = getLayoutInflater().inflate(R.layout.detailinfo, null);
        // Keeps the inflated root view itself from taking focus.
        view.setFocusable(false);
        setView(view);
        setButton(activity.getString(android.R.string.ok), l);
        Logger.logEnd("DetailInfoDialog", "DetailInfoDialog", true);
    }

    final boolean canScroll() {
        Logger.logStart("DetailInfoDialog", "canScroll", true);
        boolean ret = false;
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview_play_detail_info);

        // With no child, the result stays false.
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            int height = scrollView.getHeight();
            // Scrollable when the child plus vertical padding is taller than the scroll view: a
            // 300 px child with 10 px padding top and bottom needs 320 px, so a 280 px view can
            // scroll.
            if (height < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                ret = true;
            }
        }
        Logger.logDebug("DetailInfoDialog", "canScroll", "ret : " + String.valueOf(ret));
        Logger.logEnd("DetailInfoDialog", "canScroll", true);
        return ret;
    }

    public void setDetailInfo(){
        Logger.logStart("DetailInfoDialog", "setDetailInfo", true);
        //タイトル設定
        if (activity.fileTitle != null) {
            TextView fileTitleTextView = (TextView)findViewById(R.id.textview_play_detail_title);
            if(fileTitleTextView != null) {
                fileTitleTextView.setText(activity.fileTitle);
            }
            else{
                Logger.logError("DetailInfoDialog", "setDetailInfosetDetailInfo", "Error : TitleView is null");
                }
        }
        else{
            Logger.logError("DetailInfoDialog", "setDetailInfo", "Error : mFileTitle is null");
            }
        //日付設定
        if (activity.fileDate != null) {
            TextView fileDateTextView = (TextView)findViewById(R.id.textview_play_detail_date);
            if(fileDateTextView != null) {
                fileDateTextView.setText(activity.fileDate);
            }
            else{
                Logger.logError("DetailInfoDialog", "setDetailInfosetDetailInfo", "Error : DateView is null");
                }
        }
        else{
            Logger.logError("DetailInfoDialog", "setDetailInfo", "Error : mFileDate is null");
            }
        //ファイル名設定
        if (activity.fileName != null) {
            TextView fileNameTextView = (TextView)findViewById(R.id.textview_play_detail_file_name);
            if(fileNameTextView != null) {
                fileNameTextView.setText(activity.fileName);
            }
            else{
                Logger.logError("DetailInfoDialog", "setDetailInfosetDetailInfo", "Error : FileNameView is null");
                }
        }
        else{
            Logger.logError("DetailInfoDialog", "setDetailInfo", "Error : mFileName is null");
            }
        //ファイルサイズ設定
        if (activity.fileSize != null) {
            TextView fileSizeTextView = (TextView)findViewById(R.id.textview_play_detail_file_size);
            if(fileSizeTextView != null) {
                fileSizeTextView.setText(activity.fileSize);
            }
            else{
                Logger.logError("DetailInfoDialog", "setDetailInfosetDetailInfo", "Error : SizeView is null");
                }
        }
        else{
            Logger.logError("DetailInfoDialog", "setDetailInfo", "Error : mFileSize is null");
            }
        Logger.logEnd("DetailInfoDialog", "setDetailInfo", true);
    }

    @Override
    public void show() {
        Logger.logStart("DetailInfoDialog", "show", true);
        // super.show() must come first, because the dialog's content views are created on its
        // first show; before that, the lookups in setDetailInfo would find nothing.
        super.show();

        setDetailInfo();

        // Posting defers the focus decision until the current call returns, so the dialog can lay
        // out before canScroll reads the view heights.
        new Handler().post(new DetailInfoFocusRunnable(this));

        Logger.logEnd("DetailInfoDialog", "show", true);
    }
}
