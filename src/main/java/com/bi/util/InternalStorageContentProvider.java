/*
 * Content provider that exposes one file, the temp photo in the app's files dir, under the uri
 * built by getContentURI. openFile ignores the uri and opens that one file in the mode the caller
 * asks for, so a camera given this uri writes the photo there. getType always reports JPEG, and
 * query, insert, delete and update do nothing.
 */
package com.bi.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the temp photo file in the app's files dir, so a camera can write to it when there is
 * no external storage. Declared in the manifest with the authority "<package>.internal".
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	public static Uri getContentURI(Context ctx) {
		return Uri.parse("content://" + ctx.getPackageName() + ".internal/" + TEMP_PHOTO_FILE_NAME);
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up; returning true reports that the provider loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// parseMode maps the caller's mode string to open flags, for example "r" to read-only and
		// "w" to write with create and truncate. Opening a missing file for reading throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No rows are served; the file can be reached only through openFile.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
