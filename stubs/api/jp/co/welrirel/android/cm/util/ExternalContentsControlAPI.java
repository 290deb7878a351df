/*
 * Stand-in for the device vendor's ExternalContentsControlAPI (jp.co.welrirel.android.cm.util),
 * which is not published. delete removes a media item through the content resolver; the media
 * store removes the item's file with its row.
 */
package jp.co.welrirel.android.cm.util;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 外部コンテンツ制御API
 */
public class ExternalContentsControlAPI {
	/**
	 * コンテンツを削除する。
	 * @param contentUri 削除するコンテンツのURI
	 * @param cr ContentResolver
	 * @return 削除された場合はtrue
	 */
	public boolean delete(String contentUri, ContentResolver cr) {
		return cr.delete(Uri.parse(contentUri), null, null) > 0;
	}
}
