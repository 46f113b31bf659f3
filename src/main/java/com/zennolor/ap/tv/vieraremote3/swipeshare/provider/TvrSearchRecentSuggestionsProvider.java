/*
 * Stores recent search phrases in a local SQLite table and serves them to Android search as
 * suggestions. Rows come in through insert and are keyed by unique display text, so a repeated
 * phrase replaces its older row. Query returns rows newest first under the column names the search
 * framework expects, narrowed to those starting with the typed text when there is any. Each insert
 * and delete notifies observers, and query registers its cursor on the requested URI so open
 * suggestion lists can requery.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class TvrSearchRecentSuggestionsProvider extends ContentProvider {
    /**
     * Base for the row URIs that insert returns; the new row id is appended as one more path
     * segment.
     */
    private Uri suggestionsUri = Uri.parse("content://com.zennolor.ais_pfdc_tvremote3_gbl.swipeshare.provider.TvrSearchRecentSuggestionsProvider/suggestions");
    private SQLiteOpenHelper dbHelper;
    /**
     * Used when the caller passes no projection: it renames the columns to the search suggestion
     * names, adds a constant format of 0 and keeps _id, which cursor adapters require.
     */
    private String[] defaultProjection = new String[]{"0 AS suggest_format", "display1 AS suggest_text_1", "query AS suggest_intent_query", "_id"};
    private UriMatcher uriMatcher;

    public TvrSearchRecentSuggestionsProvider() {
        // match returns -1 for any URI other than the single registered suggestions path, which
        // maps to code 1.
        uriMatcher = new UriMatcher(-1);

        uriMatcher.addURI("com.zennolor.ais_pfdc_tvremote3_gbl.swipeshare.provider.TvrSearchRecentSuggestionsProvider", "suggestions", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // Only the collection URI is accepted, so a row URI such as .../suggestions/5 is rejected
        // and rows are chosen through selection; a null selection removes every row.
        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Unknown Uri");
        }
        if (!uri.getPathSegments().get(0).equals("suggestions")) {
            throw new IllegalArgumentException("Unknown Uri");
        }
        final int deleted = writableDatabase.delete("suggestions", selection, selectionArgs);
        this.getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        if (this.uriMatcher.match(uri) == 1) {
            return "vnd.android.cursor.dir/vnd.android.search.suggest";
        }
        // Path check used when the matcher fails, for example for another authority: one segment
        // gives the collection type, and two segments such as suggestions/5 give the single-row
        // type.
        final int size = uri.getPathSegments().size();
        if (size >= 1 && uri.getPathSegments().get(0).equals("suggestions")) {
            if (size == 1) {
                return "vnd.android.cursor.dir/suggestion";
            }
            if (size == 2) {
                return "vnd.android.cursor.item/suggestion";
            }
        }
        throw new IllegalArgumentException("Unknown Uri");
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        final SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        final int size = uri.getPathSegments().size();
        if (size < 1) {
            throw new IllegalArgumentException("Unknown Uri");
        }
        Uri rowUri = null;
        long rowId = -1L;
        if (uri.getPathSegments().get(0).equals("suggestions") && size == 1) {
            // The null-column hack "query" lets an empty ContentValues still insert a row, with a
            // null query.
            rowId = writableDatabase.insert("suggestions", "query", contentValues);
            if (rowId > 0L) {
                rowUri = Uri.withAppendedPath(this.suggestionsUri, String.valueOf(rowId));
            }
        }
        // Covers both a rejected path and a failed insert, which SQLiteDatabase reports as -1.
        if (rowId < 0L) {
            throw new IllegalArgumentException("Unknown Uri");
        }
        this.getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        // The database file is opened on the first getReadableDatabase or getWritableDatabase call
        // in query, insert or delete.
        this.dbHelper = new DatabaseHelper(this.getContext(), 1);
        return true;
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        if (this.uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown Uri");
        }
        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (projection == null) {
            projection = this.defaultProjection;
        }
        String order;
        if (sortOrder == null) {
            // Newest suggestions come first unless the caller gives an order.
            order = "date DESC";
        } else {
            order = sortOrder;
        }
        String filter = null;
        String[] filterArgs = null;

        // Prefix match on the typed text; no text lists every suggestion
        if (selectionArgs == null || TextUtils.isEmpty(selectionArgs[0])) {
            filter = null;
            filterArgs = null;
        } else {
            // Typed text "net" becomes the pattern "net%", matching display text that starts with
            // it; only the first selection argument is used, and the caller's selection string is
            // not.
            filterArgs = new String[]{selectionArgs[0] + "%"};
            filter = "display1 COLLATE BINARY LIKE ? ";
        }

        final Cursor cursor = readableDatabase.query("suggestions", projection, filter, filterArgs, null, null, order, null);
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        // Returns 0 without touching the table, so stored rows change only through insert and
        // delete.
        return 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(final Context context, final int version) {
            super(context, "suggestions.db", null, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // display1 is UNIQUE ON CONFLICT REPLACE, so inserting a phrase that is already stored
            // deletes the old row and adds a new one with a new _id and date.
            db.execSQL("CREATE TABLE suggestions(_id INTEGER PRIMARY KEY,display1 TEXT UNIQUE ON CONFLICT REPLACE" + ",query TEXT,date LONG" + ");");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Any version change discards all saved suggestions and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS suggestions");
            this.onCreate(db);
        }
    }
}
