// Part of the stand-ins for other programs' content providers that a phone has installed (the
// calendar, the task apps, the contacts). Not the apps' code: each keeps its rows in an in-memory
// SQLite database, one table for the first path segment, the row _id in the second.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SqliteProvider extends ContentProvider {
	/** A phone has one provider per authority: a new one closes the rows of the one before. */
	private static final Map<Class<?>, SQLiteDatabase> OPEN = new HashMap<>();
	private SQLiteDatabase db;

	/** CREATE TABLE statements. */
	protected abstract String[] schema();

	protected SQLiteDatabase db() {
		return db;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		SQLiteDatabase before = OPEN.put(getClass(), db);
		if (before != null) {
			before.close();
		}
		for (String sql : schema()) {
			db.execSQL(sql);
		}
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** Adds "_id = ?" to the selection when the uri names one row. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	/** The selection's arguments, followed by the row _id when the uri names one. */
	protected static String[] args(String[] first, String[] selectionArgs, Uri uri) {
		List<String> args = new ArrayList<>(Arrays.asList(first));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		if (uri.getPathSegments().size() >= 2) {
			args.add(uri.getPathSegments().get(1));
		}
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args(new String[0], selectionArgs, uri), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
		changed(uri);
		return row;
	}

	/** Tells the observers of the uri, as a provider does after a write. */
	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, where(uri, selection), args(new String[0], selectionArgs, uri));
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), where(uri, selection), args(new String[0], selectionArgs, uri));
		changed(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gets null here, while the platform's calendar provider answers getType with a
		// MIME type for its tables and single rows.
		return null;
	}
}
