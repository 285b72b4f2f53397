/*
 * Exposes one table through a content provider: query matches the URI against the one registered
 * authority and path, maps it to the settings table, opens the database on first use and returns a
 * cursor over it. Delete, update, insert and getType do nothing and return zero or null, and an
 * unmatched URI yields a null cursor.
 */
package com.wellelor.screenreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import core.storage.database.DatabaseHelper;

public class BaoyiProvider extends ContentProvider {

    private static final int SETTINGS_LIST = 1;
    private static final UriMatcher uriMatcher;
    static {
        // The root code is -1, which differs from SETTINGS_LIST, so any URI other than the
        // settings path reaches the default case and gives a null table name.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.wellelor.screenreader_huawei.BaoyiProvider", "settings",
                SETTINGS_LIST);
    }

    /**
     * Stays null until the first matched query, then ensureDatabase sets it and it is reused.
     */
    private SQLiteDatabase database;


    private String getTableName(Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case SETTINGS_LIST:
                tableName = "settings";
                break;
            default:
                break;
        }
        return tableName;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        String tableName = getTableName(uri);
        if (tableName != null) {
            // This must run before database.query, because onCreate does not open the database.
            ensureDatabase();
            cursor = database.query(tableName, projection, selection, selectionArgs, null, null,
                    sortOrder, null);
        } else {
            // The exception is thrown and caught at once, so the caller gets a null cursor for an
            // unsupported URI.
            try {
                throw new IllegalArgumentException("Unsupported URI:" + uri);
            } catch (Exception e) {
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    // Opens the database lazily on first query.
    private synchronized void ensureDatabase() {
        // Synchronization stops two concurrent first queries from each creating a helper, and
        // later calls reuse the stored handle.
        if (database == null) {
            database = new DatabaseHelper(getContext()).getWritableDatabase();
        }
    }

}
