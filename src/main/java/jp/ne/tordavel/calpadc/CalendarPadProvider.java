/*
 * Stores per-widget settings in a SQLite table and serves each widget's PNG image through a
 * ContentProvider. A static UriMatcher maps three URI shapes to codes: 1 for
 * widget_img/<number>/<text> image reads, 2 for the whole widgets table and 3 for
 * widgets/<number>, where the number is a widgetId. onCreate must run first, because it registers
 * the package-name authority and builds the DatabaseHelper that insert, delete and query use.
 * Images live in the app files directory as widget_<widgetId>.png, and a shared nowloading.png
 * placeholder is created on demand when one is missing.
 */
package jp.ne.tordavel.calpadc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.prirotor.core.CalendarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarPadProvider extends ContentProvider {
    private static final Logger LOG = LoggerFactory.getLogger(CalendarPadProvider.class);
    /**
     * Opens prirotor.db at schema version 2. A fresh install gets the full table from onCreate,
     * while a version-1 database is brought level by onUpgrade.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        public DatabaseHelper(Context context) {
            super(context, "prirotor.db", null, 2);
            this.context = context;
        }

        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE widgets (" +
                    " _id INTEGER PRIMARY KEY, " +
                    " widgetId INTEGER, " +
                    " kind TEXT, " +
                    " createTime INTEGER, "+
                    "adjustment integer, " +
                    " days integer " +
                    ");");
        }



        /**
         * A version-1 table lacks adjustment and days, so both are added, and existing rows hold
         * NULL in them.
         */
        @Override public void onUpgrade(SQLiteDatabase db,
                                        int oldVersion, int newVersion) {
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE widgets ADD COLUMN adjustment integer;");
                db.execSQL("ALTER TABLE widgets ADD COLUMN days integer;");
            }
        }
    }

    public static Uri getContentUri(Context context) {
        Uri uri = Uri.parse("content://"+
                context.getPackageName()+"/widgets");

        return uri;
    }

    private DatabaseHelper dbHelper;


    /**
     * Shared by every instance. The fixed authority is registered here and the package-name
     * authority in onCreate.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    static {
        uriMatcher.addURI("jp.ne.tordavel.prirotor", "widget_img/#/*", 1);
        uriMatcher.addURI("jp.ne.tordavel.prirotor", "widgets", 2);
        uriMatcher.addURI("jp.ne.tordavel.prirotor", "widgets/#",  3);
    }



    /**
     * Writes the placeholder only when it is absent, so later calls reuse it. Failures are printed
     * and swallowed, and openFile then opens a file that may not exist and gets
     * FileNotFoundException.
     */
    void createPlaceholderImage() {
        File file = new File(getContext().getFilesDir(), "nowloading.png");


        if (!file.exists()) {
            try {

                FileOutputStream fos = getContext().openFileOutput(file.getName(),
                        Context.MODE_PRIVATE);
                Bitmap bitmap = CalendarUtils.createBitmap(200, 200);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            // For widgets/42 the path segments are [widgets, 42], so segment 1 is the widgetId.
            // Its cached widget_42.png is removed first, then every row with widgetId=42, and the
            // count of deleted rows is returned.
            case 3:
                File file = new File(getContext().getFilesDir(),
                        "widget_"+uri.getPathSegments().get(1)+".png");
                file.delete();
                int count = db.delete("widgets", "widgetId=" + uri.getPathSegments().get(1), null);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override public String getType(Uri uri) {
        return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 2:
                // insert returns -1 on failure, which yields .../widgets/-1. The appended number
                // is the row's _id, while widgets/# in query and delete is matched against
                // widgetId.
                long rowId = db.insert("widgets", "", values);
                Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                return rowUri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds the same three patterns under the app's own package name so URIs from getContentUri
     * resolve. The helper opens the database lazily on first use.
     */
    @Override public boolean onCreate() {
        String packageName = getContext().getPackageName();
        uriMatcher.addURI(packageName, "widget_img/#/*", 1);
        uriMatcher.addURI(packageName, "widgets", 2);
        uriMatcher.addURI(packageName, "widgets/#",  3);
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override public final ParcelFileDescriptor openFile(Uri uri, String mode)
                        throws FileNotFoundException {
        List<String> segs = uri.getPathSegments();
        switch (uriMatcher.match(uri)) {
            case 1:
                // widget_img/42/x gives the segments [widget_img, 42, x]. Only segment 1 names the
                // file; the trailing segment is matched but not read.
                String fileName = "widget_"+segs.get(1)+".png";
                File file = new File(getContext().getFilesDir(), fileName);
                // A widget whose image has not been written yet is served the shared placeholder
                // instead.
                if (!file.exists()) {
                    createPlaceholderImage();
                    file = new File(getContext().getFilesDir(), "nowloading.png");

                }
                // The requested mode is not consulted, so the descriptor is always read-only.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_ONLY);
                return pfd;

            default:
                throw new IllegalArgumentException("unknown uri : " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        List<String> pathSegments = uri.getPathSegments();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 2: {
                query.setTables("widgets");
            }
            break;
            case 3: {
                query.setTables("widgets");
                // This is ANDed with any caller selection, so widgets/42 returns only rows whose
                // widgetId is 42.
                query.appendWhere("widgetId="+pathSegments.get(1));
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri
                        +" match:"+uriMatcher.match(uri));
        }


        String orderBy;
        // Without a caller sort order, rows come back newest createTime first.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            orderBy = "createTime DESC";
        }


        Cursor cursor = query.query(db, projection, selection, selectionArgs, null, null, orderBy);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
