/*
 * Holds one row for the recording list. The date and size are strings already formatted for
 * display, and the URI is the media-store content URI for the row.
 */
package jp.co.welrirel.android.voicerecorder;

import android.net.Uri;

/**
 * Recodeの一覧表示アイテムクラス
 */
class RecordingItem {
    /**
     * Recordingのタイトル
     */
    String title;

    /**
     * Recordingの日付
     */
    String date;

    /**
     * Recordingのファイルサイズ
     */
    String size;

    /**
     * RecordingのUri
     */
    Uri uri;

    /**
     * 
     * コンストラクタ<br>
     * アイテムに表示するデータをセットアップ
     * 
     * @param nTitle
     *            Recordingのタイトル
     * @param nDate
     *            Recordingの登録時刻
     * @param nSize
     *            Recordingのサイズ
     * @param nUri
     *            ファイルのuri
     */
    RecordingItem(String nTitle, String nDate, String nSize, Uri nUri) {
        // All four values are stored exactly as passed; no null check or formatting is done here.
        title = nTitle;
        date = nDate;
        size = nSize;
        uri = nUri;
    }
}
