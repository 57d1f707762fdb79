/*
 * Stands for the system's MediaStore content provider (authority "media"), which Robolectric lacks.
 * Each table path (e.g. /external/images/media) holds rows of _id, _data and mime_type in memory.
 * Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package com.daldavel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { "_id", "_data", "mime_type" };

	private final Map<String, List<Object[]>> tables = new HashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<Object[]> table(Uri uri) {
		return tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
	}

	// Only selections of the form "column = ?" (or none) are understood.
	private static boolean matches(Object[] row, String selection, String[] selectionArgs) {
		if (selection == null) return true;
		int column = indexOf(selection.split("=")[0].trim());
		return String.valueOf(row[column]).equals(selectionArgs[0]);
	}

	private static int indexOf(String column) {
		for (int i = 0; i < COLUMNS.length; i++) {
			if (COLUMNS[i].equals(column)) return i;
		}
		throw new IllegalArgumentException("no column " + column);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : table(uri)) {
			if (!matches(row, selection, selectionArgs)) continue;
			Object[] out = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) out[i] = row[indexOf(columns[i])];
			cursor.addRow(out);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		table(uri).add(new Object[] { id, values.getAsString("_data"), values.getAsString("mime_type") });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		for (Iterator<Object[]> it = table(uri).iterator(); it.hasNext();) {
			if (matches(it.next(), selection, selectionArgs)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas MediaStore gives a MIME type for its table and item URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Throws here, whereas MediaStore updates matching rows and returns their count.
		throw new UnsupportedOperationException();
	}
}
