/*
 * Exposes one table of shared settings through a content provider that only answers queries. A
 * static URI matcher maps the single registered path to code 1, and getTableName turns that code
 * into a table name. query opens the database lazily on first use and then runs against it. delete
 * and update report zero rows and change nothing, insert returns null, and getType gives no MIME
 * type.
 */
package com.wellelor.screenreader.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.settings.SharedSettingsDbHelper;

import tts.Logger;

public class ScreenReaderSettingsProvider extends ContentProvider {

    /**
     * Because the root is NO_MATCH, any URI other than the one added below matches -1, which
     * getTableName maps to null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.wellelor.screenreader_huawei.SettingsProvider",
                "shared_settings", 1);
    }

    /**
     * Created by openDatabase on the first query and kept for the provider's lifetime.
     */
    private SQLiteDatabase database;

    /**
     * synchronized so that two concurrent first queries cannot both build a helper and open the
     * database twice.
     */
    private synchronized void openDatabase() {
        if (database == null) {
            SharedSettingsDbHelper helper = new SharedSettingsDbHelper(
                    getContext());
            database = helper.getWritableDatabase();
        }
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
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        // Unknown URIs are rejected before the database is touched.
        if (tableName == null)
            throw new IllegalArgumentException("Unsupported URI:" + uri);

        openDatabase();

        // No group-by, having or limit is passed, so a caller controls only the columns, the
        // filter and the sort order.
        Cursor cuv = database.query(tableName, projection, selection,
                selectionArgs, null, null, sortOrder, null);
        if (cuv != null) {
            Logger.d("CallControlSetting", "Provider query return cursor succeed.");
        } else {
            Logger.d("CallControlSetting", "Provider query return cursor failed.");
        }
        return cuv;
    }

    private String getTableName(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 1)
            return "shared_settings";
        else
            return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
