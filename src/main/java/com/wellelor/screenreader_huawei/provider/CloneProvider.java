/*
 * Exposes a label table and four shared-preference XML files to a caller that runs backup and
 * restore through this content provider. The caller drives the steps through call(). backup_start
 * and backup_query describe what can be copied, listing the label URI for row access and the four
 * file URIs for openFile. backup_recover_start creates any missing preference files before a
 * restore, and backup_recover_complete writes clone timestamps and broadcasts a label-cache
 * refresh. Label rows move through query and insert on baoyi_labels, and files move through
 * openFile in the directory from getSharedPrefsDir. The UriMatcher codes tie each URI to its path.
 */
package com.wellelor.screenreader_huawei.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.wellelor.lib.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import tts.Logger;
import app.settings.PreferenceSettings;
import app.settings.StorageContextHelper;
import core.storage.database.DatabaseHelper;

/**
 * 数据克隆相关的Provider
 */
public class CloneProvider extends ContentProvider {

    private static final String AUTHORITY = "com.wellelor.screenreader_huawei.provider.CloneProvider";

    /**
     * The label URI points at the database table, while the other four paths are named after the
     * preference files that openFile serves.
     */
    static final Uri labelUri = new Uri.Builder().scheme("content").authority(AUTHORITY).path("baoyi_labels").build();
    static final Uri boyhoodSettingUri = new Uri.Builder().scheme("content").authority(AUTHORITY).path("boyhood_setting.xml").build();
    static final Uri rotorSettingUri = new Uri.Builder().scheme("content").authority(AUTHORITY).path("rotor_setting.xml").build();
    static final Uri preferencesUri = new Uri.Builder().scheme("content").authority(AUTHORITY).path("com.wellelor.screenreader_huawei_preferences.xml").build();
    static final Uri shortcutKeySpUri = new Uri.Builder().scheme("content").authority(AUTHORITY).path("shortcut_key_sp.xml").build();

    /**
     * Code 1 is the label table, used by insert and query. Codes 2 to 5 are the files handled by
     * openFile, and anything else matches NO_MATCH.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, labelUri.getPath(), 1);
        uriMatcher.addURI(AUTHORITY, boyhoodSettingUri.getPath(), 2);
        uriMatcher.addURI(AUTHORITY, rotorSettingUri.getPath(), 3);
        uriMatcher.addURI(AUTHORITY, preferencesUri.getPath(), 4);
        uriMatcher.addURI(AUTHORITY, shortcutKeySpUri.getPath(), 5);
    }

    /**
     * Creates the directory and then an empty file when either is missing. Errors are only
     * printed, so the caller carries on whether or not creation worked.
     */
    private void ensureFile(String sp, String name) {
        {
            File backupCacheDir = new File(sp);
            if (!backupCacheDir.exists()) {
                try {
                    backupCacheDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File file = new File(String.format("%s/%s",
                    sp, name));
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds only the four file URIs, not the label URI, and is sent under openfile_uri_list in
     * both the backup and restore bundles.
     */
    private ArrayList<String> getFileUriList() {
        ArrayList<String> fileUriList = new ArrayList<>();
        fileUriList.add(CloneProvider.boyhoodSettingUri.toString());
        fileUriList.add(CloneProvider.rotorSettingUri.toString());
        fileUriList.add(CloneProvider.preferencesUri.toString());
        fileUriList.add(CloneProvider.shortcutKeySpUri.toString());
        return fileUriList;
    }

    /**
     * Derives a shared_prefs directory beside the files directory of the device storage context.
     * For example, "/x/app/files" is cut at its last '/' to give "/x/app/shared_prefs".
     */
    private String getSharedPrefsDir() {
        Context deviceContext = StorageContextHelper.getDeviceStorageContext(getContext());
        String path = deviceContext.getFilesDir().getAbsolutePath();
        final int lastDivision = path.lastIndexOf('/');
        String sp;
        if (lastDivision != -1) {
            sp = path.substring(0, lastDivision) + "/shared_prefs";
        } else {
            sp = deviceContext.getFilesDir().getAbsolutePath() + "/shared_prefs";
        }
        return sp;
    }

    /**
     * Ignores its arguments and always answers with ability_info "1.0".
     */
    private Bundle handleBackupStart(String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putString("ability_info", "1.0");
        return result;
    }

    private Bundle buildBackupQueryBundle(String arg, Bundle extras) {
        Bundle result = new Bundle();
        // have_lock_screen_password is set only when arg is exactly "backup". Otherwise the key is
        // absent.
        if ("backup".equals(arg)) {
            result.putBoolean("have_lock_screen_password", true);
        }

        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(CloneProvider.labelUri.toString());
        result.putStringArrayList("uri_list", uriList);

        // The same list instance is stored under both uri_list and uri_list_need_count, so both
        // keys name only the label URI.
        result.putStringArrayList("uri_list_need_count", uriList);

        result.putStringArrayList("openfile_uri_list", getFileUriList());

        result.putInt("version", 1);

        Logger.e("CloneProvider", "bundle: %s", result.toString());

        return result;
    }

    private Bundle handleBackupComplete() {
        Logger.d("CloneProvider", "handleBackupComplete()");
        return new Bundle();
    }

    /**
     * Builds the restore reply and first makes sure all four preference files exist. This step has
     * to run before openFile, because openFile opens files read-write without a create flag, and
     * ParcelFileDescriptor.open throws FileNotFoundException for a missing file.
     */
    private Bundle handleBackupRecoverStart() {
        Logger.d("CloneProvider", "handleBackupRecoverStart()");
        Bundle result = new Bundle();

        String sp = getSharedPrefsDir();

        ensureFile(sp, "boyhood_setting.xml");
        ensureFile(sp, "rotor_setting.xml");
        ensureFile(sp, "com.wellelor.screenreader_huawei_preferences.xml");
        ensureFile(sp, "shortcut_key_sp.xml");

        result.putBoolean("permit", true);

        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(CloneProvider.labelUri.toString());
        result.putStringArrayList("uri_list", uriList);

        result.putStringArrayList("uri_list_need_count", uriList);

        result.putStringArrayList("openfile_uri_list", getFileUriList());

        result.putInt("version", 1);

        return result;
    }

    private Bundle handleBackupRecoverComplete() {
        Logger.d("CloneProvider", "handleBackupRecoverComplete()");
        // Writes a clone_timestamp into the app preferences and into three device-storage
        // preference files. boyhood_setting is not among them. Each write calls currentTimeMillis
        // separately, so the stored values can differ by a few milliseconds.
        PreferenceSettings.getSharedPreferences(getContext()).edit().putLong("clone_timestamp", System.currentTimeMillis()).apply();

        Context deviceContext = StorageContextHelper.getDeviceStorageContext(getContext());
        SPUtils.getSharedPerf(deviceContext, "shortcut_key_sp", Context.MODE_MULTI_PROCESS).edit().putLong("clone_timestamp", System.currentTimeMillis()).apply();
        SPUtils.getSharedPerf(deviceContext, "rotor_setting", Context.MODE_MULTI_PROCESS).edit().putLong("clone_timestamp", System.currentTimeMillis()).apply();
        // The file name comes from the default preferences name of the device storage context, not
        // from a literal.
        SPUtils.getSharedPerf(deviceContext, PreferenceManager.getDefaultSharedPreferencesName(deviceContext), Context.MODE_MULTI_PROCESS).edit().putLong("clone_timestamp", System.currentTimeMillis()).apply();

        Intent intent = new Intent();
        intent.setAction("com.wellelor.screenreader_huawei.labeling.REFRESH_LABEL_CACHE");
        // The broadcast carries a permission, so only receivers holding that permission get it.
        // The method then returns null instead of a Bundle.
        getContext().sendBroadcast(intent, "com.wellelor.screenreader_huawei.permission.BROADCAST");

        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.e("CloneProvider", "method: %s, arg: %s, extras: %s", method, arg, extras == null? "": extras.toString());
        Bundle result = null;
        if ("backup_start".equals(method)) {
            result = handleBackupStart(arg, extras);
        } else if ("backup_query".equals(method)) {
            result = buildBackupQueryBundle(arg, extras);
        } else if ("backup_complete".equals(method)) {
            result = handleBackupComplete();
        } else if ("backup_recover_start".equals(method)) {
            result = handleBackupRecoverStart();
        } else if ("backup_recover_complete".equals(method)) {
            result = handleBackupRecoverComplete();
        } else {
            Logger.e("CloneProvider", "Unknown method: %s", method);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, Bundle extras) {
        return super.delete(uri, extras);
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        // Rows are never deleted through this provider, and 0 is always reported.
        return 0;
    }

    @Override
    public String getType(Uri arg0) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.e("CloneProvider", "insert: %s", uri);
        int code = uriMatcher.match(uri);
        if (code == 1) {
            // label
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            final long l = dbHelper.getWritableDatabase().replace("baoyi_labels", null, values);
            dbHelper.close();
            if (l < 0) {
                Logger.d("CloneProvider", "Failed to insert label.");
            } else {
                return ContentUris.withAppendedId(labelUri, l);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = uriMatcher.match(uri);
        Logger.e("CloneProvider", "openFile: %s, mode: %s, code: %s", uri, mode, code);
        String name = null;

        switch (code) {
            case 2:
                name = "boyhood_setting.xml";
                break;
            case 3:
                name = "rotor_setting.xml";
                break;
            case 4:
                name = "com.wellelor.screenreader_huawei_preferences.xml";
                break;
            case 5:
                name = "shortcut_key_sp.xml";
                break;
        }

        // Code 1 and unmatched URIs fall back to the base ContentProvider behaviour, which offers
        // no file.
        if (name == null) {
            return super.openFile(uri, mode);
        }

        String sp = getSharedPrefsDir();

        return ParcelFileDescriptor.open(new File(sp + "/" + name), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.e("CloneProvider", "query: %s", uri);
        if (uriMatcher.match(uri) == 1) {
            Logger.d("CloneProvider", "Uri matched.");
            // label
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            final Cursor cursor = dbHelper.getWritableDatabase().query("baoyi_labels", projection, selection, selectionArgs,
                    null, null, sortOrder, null);
            if (cursor == null) {
                Logger.d("CloneProvider", "Cursor is null.");
            } else {
                Logger.d("CloneProvider", "Return cursor.");
            }
            return cursor;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, Bundle extras) {
        return super.update(uri, values, extras);
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        // Updates are not supported, and 0 rows are always reported.
        return 0;
    }
}
