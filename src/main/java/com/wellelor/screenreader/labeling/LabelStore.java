package com.wellelor.screenreader.labeling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.storage.database.DatabaseHelper;
import label.Label;
import tts.CacheConfig;

import static core.storage.database.DatabaseHelper.*;

/**
 * The custom labels in the app's database. A label belongs to the locale it was made in and to
 * the version of its package it was made on (it also applies to later versions).
 */
public final class LabelStore {
    private static final String[] COLUMNS = {ID, PACKAGE_NAME, VIEW_NAME, TEXT, TIMESTAMP};
    private static DatabaseHelper helper;
    private static Context helperContext;

    private LabelStore() {
    }

    /** Opens the database of the application that context belongs to (once per application). */
    static synchronized void init(Context context) {
        final Context app = context.getApplicationContext();
        if (helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(app);
            helperContext = app;
        }
    }

    private static SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    static String currentLocale() {
        return CacheConfig.getCurrent().locale.toString();
    }

    /**
     * The labels of a package for the config's locale, made on versionCode or before, by view
     * name; null when the database can't be read (e.g. while the user is locked).
     */
    public static Map<String, Label> loadLabels(String packageName, CacheConfig config,
            int versionCode) {
        final Map<String, Label> labels = new HashMap<>();
        try {
            for (Label label : query(PACKAGE_NAME + "=? AND " + LOCALE + "=? AND " + PACKAGE_VERSION + "<=?",
                    packageName, config.locale.toString(), String.valueOf(versionCode))) {
                labels.put(label.getViewName(), label);
            }
        } catch (SQLiteException e) {
            return null;
        }
        return labels;
    }

    /** The label with this id, or null. */
    static Label getLabel(long id) {
        final List<Label> labels = query(ID + "=?", String.valueOf(id));
        return labels.isEmpty() ? null : labels.get(0);
    }

    /** All labels, by package and view name. */
    static List<Label> getAllLabels() {
        return query(null);
    }

    private static List<Label> query(String selection, String... args) {
        final List<Label> labels = new ArrayList<>();
        try (Cursor c = db().query(LABELS_TABLE, COLUMNS, selection, args, null, null,
                PACKAGE_NAME + ", " + VIEW_NAME)) {
            while (c.moveToNext()) {
                labels.add(new Label(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getLong(4)));
            }
        }
        return labels;
    }

    /** Stores a label for the current locale, replacing the view's label there. */
    static void add(String packageName, String viewName, String text, int packageVersion) {
        db().insertWithOnConflict(LABELS_TABLE, null, values(packageName, viewName, text,
                currentLocale(), packageVersion, System.currentTimeMillis()),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ContentValues values(String packageName, String viewName, String text,
            String locale, int packageVersion, long timestamp) {
        final ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        values.put(VIEW_NAME, viewName);
        values.put(TEXT, text);
        values.put(LOCALE, locale);
        values.put(PACKAGE_VERSION, packageVersion);
        values.put(TIMESTAMP, timestamp);
        return values;
    }

    static void update(Label label) {
        final ContentValues values = new ContentValues();
        values.put(TEXT, label.getText());
        values.put(TIMESTAMP, label.getTimestamp());
        db().update(LABELS_TABLE, values, ID + "=?", new String[] {String.valueOf(label.getId())});
    }

    static void remove(long id) {
        db().delete(LABELS_TABLE, ID + "=?", new String[] {String.valueOf(id)});
    }

    /** Removes every label of a package; returns how many there were. */
    static int removePackage(String packageName) {
        return db().delete(LABELS_TABLE, PACKAGE_NAME + "=?", new String[] {packageName});
    }

    static List<String> getPackageNames() {
        final List<String> names = new ArrayList<>();
        try (Cursor c = db().query(true, LABELS_TABLE, new String[] {PACKAGE_NAME}, null, null,
                null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * Stores the labels of a label file: objects with package_name, view_name and text, and
     * optionally locale (else the current one), package_version and timestamp. A label that
     * exists for the same view and locale is replaced when override is set, else kept. All or
     * nothing; returns how many labels were written.
     */
    static int importLabels(JSONArray labels, boolean override) throws JSONException {
        final SQLiteDatabase db = db();
        int written = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < labels.length(); i++) {
                final JSONObject o = labels.getJSONObject(i);
                final ContentValues values = values(o.getString(PACKAGE_NAME), o.getString(VIEW_NAME),
                        o.getString(TEXT), o.optString(LOCALE, currentLocale()),
                        o.optInt(PACKAGE_VERSION, 0), o.optLong(TIMESTAMP, System.currentTimeMillis()));
                if (db.insertWithOnConflict(LABELS_TABLE, null, values, override
                        ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    written++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return written;
    }
}
