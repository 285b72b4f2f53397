/*
 * Tests three content providers, each registered by Robolectric under its authority. For the
 * settings and Baoyi providers, a row is written straight into the database through its helper and
 * read back through the resolver. A path the provider does not serve is then tried: one provider
 * throws, the other returns null. The clone test drives the backup and restore calls in order,
 * then checks the restored preferences, the label table and the broadcast.
 */
package com.wellelor.screenreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.wellelor.screenreader.provider.ScreenReaderSettingsProvider;
import com.wellelor.screenreader_huawei.provider.CloneProvider;

import core.storage.database.DatabaseHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SharedSettingsDbHelper;
import app.settings.StorageContextHelper;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * The name and value columns match the name=? selection and the value projection that valueOf
     * uses.
     */
    private static ContentValues row(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        return values;
    }

    /**
     * Returns the value of the first row whose name matches, or null when the cursor is empty. A
     * null cursor would throw here, which is why the Baoyi test queries its unknown path directly.
     */
    private String valueOf(String authority, String path, String name) {
        try (Cursor cursor = resolver.query(Uri.parse("content://" + authority + "/" + path),
                new String[] {"value"}, "name=?", new String[] {name}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void settingsProviderAnswersSharedSettingsAndRejectsOtherUris() {
        String authority = "com.wellelor.screenreader_huawei.SettingsProvider";
        Robolectric.setupContentProvider(ScreenReaderSettingsProvider.class, authority);
        // Writing through the helper leaves the provider only to read, so the assertion holds only
        // if both use the same database.
        new SharedSettingsDbHelper(app).getWritableDatabase().insert("shared_settings", null, row("call_sensor", "1"));

        assertEquals("1", valueOf(authority, "shared_settings", "call_sensor"));
        try {
            valueOf(authority, "settings", "call_sensor");
            // An AssertionError is not caught by the catch below, so a provider that answers the
            // unknown path fails the test.
            throw new AssertionError("unknown uri answered");
        } catch (IllegalArgumentException expected) {
            // The message has to name the rejected path.
            assertTrue(expected.getMessage().contains("/settings"));
        }
    }

    @Test
    public void baoyiProviderAnswersSettingsAndNothingForOtherUris() {
        String authority = "com.wellelor.screenreader_huawei.BaoyiProvider";
        Robolectric.setupContentProvider(BaoyiProvider.class, authority);
        new DatabaseHelper(app).getWritableDatabase().insert("settings", null, row("speak_emoji", "true"));

        assertEquals("true", valueOf(authority, "settings", "speak_emoji"));
        assertNull(resolver.query(Uri.parse("content://" + authority + "/shared_settings"), null, null, null, null));
    }

    @Test
    public void cloneProviderBacksUpAndRestoresPrefsFilesAndLabels() throws Exception {
        String base = "content://com.wellelor.screenreader_huawei.provider.CloneProvider/";
        CloneProvider provider = Robolectric.setupContentProvider(CloneProvider.class,
                "com.wellelor.screenreader_huawei.provider.CloneProvider");
        // The file list is compared position by position, so this array is in the order the
        // provider lists the files.
        String[] names = {"boyhood_setting", "rotor_setting", "com.wellelor.screenreader_huawei_preferences", "shortcut_key_sp"};
        assertEquals("1.0", provider.call("backup_start", null, null).getString("ability_info"));
        Bundle query = provider.call("backup_query", "backup", null);
        ArrayList<String> files = query.getStringArrayList("openfile_uri_list");
        for (int i = 0; i < names.length; i++) {
            assertEquals(base + names[i] + ".xml", files.get(i));
        }
        // The labels go out as a single content uri rather than as a file.
        assertEquals(Arrays.asList(base + "baoyi_labels"), query.getStringArrayList("uri_list"));

        // The clone app restores a prefs file through openFile between the two restore calls.
        assertTrue(provider.call("backup_recover_start", null, null).getBoolean("permit"));
        // files.get(1) is the rotor_setting file. The false written to it is later read with a
        // default of true, so that check passes only if the written file was restored.
        try (ParcelFileDescriptor fd = provider.openFile(Uri.parse(files.get(1)), "w");
             FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write("<map><boolean name=\"ReadFullScreen\" value=\"false\" /></map>".getBytes("UTF-8"));
        }
        ContentValues label = new ContentValues();
        label.put("package_name", "com.example");
        label.put("view_name", "com.example:id/send");
        label.put("text", "Send");
        label.put("locale", "en");
        // The insert goes through the resolver to the provider set up for this authority, between
        // the two restore calls like the file write.
        resolver.insert(Uri.parse(base + "baoyi_labels"), label);
        provider.call("backup_recover_complete", null, null);

        Context device = StorageContextHelper.getDeviceStorageContext(app);
        // Each of the four files must carry a clone_timestamp above zero in device storage; the -1
        // default marks a file that was never stamped.
        for (String name : names) {
            assertTrue(name, device.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getLong("clone_timestamp", -1) > 0);
        }
        assertFalse(device.getSharedPreferences("rotor_setting", 0).getBoolean("ReadFullScreen", true));
        try (Cursor cursor = resolver.query(Uri.parse(base + "baoyi_labels"), new String[] {"text"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Send", cursor.getString(0));
        }
        // Index 0 means the refresh broadcast is the first one sent in this test.
        assertEquals("com.wellelor.screenreader_huawei.labeling.REFRESH_LABEL_CACHE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
