/*
 * Stand-in for Android's media store (the media provider, authority "media") under Robolectric,
 * which has none. One SQLite table of audio items: call "scan_file" (MediaScannerConnection /
 * MediaStore.scanFile) adds or updates a file's row and answers its content Uri under
 * Intent.EXTRA_STREAM; query passes projection, selection and sort order through to SQLite;
 * openFile opens the item's file; delete removes the row and the file. Changes are notified on
 * the item's Uri. A test registers it with MediaStoreProvider.register().
 */
package jp.co.welrirel.android.voicerecorder.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "audio";
	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
	}

	private SQLiteDatabase db;

	/**
	 * Registers a new, empty media store for authority "media" in the running test.
	 * @return the provider
	 */
	public static MediaStoreProvider register() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " _data TEXT UNIQUE, title TEXT, _display_name TEXT, artist TEXT, _size INTEGER,"
				+ " date_modified INTEGER, mime_type TEXT, duration INTEGER)");
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle out = new Bundle();
		File file = new File(arg);
		if (file.isFile()) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Audio.Media.SIZE, file.length());
			values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
			values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(name.substring(dot + 1)));
			try (FileInputStream in = new FileInputStream(file)) {
				values.put(MediaStore.Audio.Media.DURATION, ShadowWavMediaPlayer.durationMs(in));
			} catch (IOException e) {
				values.put(MediaStore.Audio.Media.DURATION, 0);
			}
			String[] where = { file.getAbsolutePath() };
			if (db.update(TABLE, values, "_data=?", where) == 0) {
				db.insert(TABLE, null, values);
			}
			long id = DatabaseUtils.longForQuery(db, "SELECT _id FROM " + TABLE + " WHERE _data=?", where);
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return out;
	}

	private static String mimeType(String extension) {
		switch (extension.toLowerCase()) {
		case "wav":
			return "audio/wav";
		case "3gp":
			return "audio/3gpp";
		default:
			return "audio/mp4";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
		case AUDIO_ID:
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getLastPathSegment() });
			// fall through
		case AUDIO:
			return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = dataOf(uri);
		if (path == null) {
			throw new FileNotFoundException("No item " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String path = dataOf(uri);
		if (path == null) {
			return 0;
		}
		int count = db.delete(TABLE, "_id=?", new String[] { uri.getLastPathSegment() });
		new File(path).delete();
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The _data path of the item uri, or null when there is no such item. */
	private String dataOf(Uri uri) {
		if (MATCHER.match(uri) != AUDIO_ID) {
			return null;
		}
		try (Cursor c = db.query(TABLE, new String[] { MediaStore.Audio.Media.DATA }, "_id=?",
				new String[] { uri.getLastPathSegment() }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
