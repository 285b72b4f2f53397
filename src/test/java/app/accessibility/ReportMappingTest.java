/*
 * Parses the raw report mappings with JsonUtils and cross-checks them against each other and
 * against the rotor's string arrays. Each failing assertion carries the offending key or reference
 * as its message.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;
import com.wellelor.screenreader.beans.KeyDefaultValueBean;
import com.wellelor.screenreader.beans.PreferenceDefaultBean;
import com.wellelor.screenreader.beans.ReportIdBean;
import com.wellelor.screenreader_huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import app.screenreader.JsonUtils;

/**
 * The report mappings are read the way ReportManager and HuaweiAiManager read them: every key
 * they report must have an entry whose id yields an event id and whose value map can be found.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportMappingTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private String read(int id) {
        InputStream in = res.openRawResource(id);
        // The \\A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string; an empty resource would throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void everyReportedKeyHasAUsableEntry() {
        Map<String, ReportIdBean> map = JsonUtils.fromJsonToken(read(R.raw.report_mapping),
                new TypeToken<Map<String, ReportIdBean>>() {});
        assertNotNull(map);
        for (Map.Entry<String, ReportIdBean> e : map.entrySet()) {
            String id = e.getValue().getReportId();
            // The last three characters must be digits with a value above zero. An id ending in
            // 043 gives 43 and passes, one ending in 000 fails, and an id ending in a non-digit
            // throws NumberFormatException.
            assertTrue(e.getKey(), id.length() > 3 && Integer.parseInt(id.substring(id.length() - 3)) > 0);
            assertTrue(e.getKey(), Arrays.asList("type", "status", "shortcut_key").contains(e.getValue().getType()));
            String ref = e.getValue().getValueMapReference();
            if (ref != null) {
                // getIdentifier returns 0 when the package has no raw resource of that name, so a
                // misspelled value-map reference fails here.
                int rawId = res.getIdentifier(ref, "raw", "com.wellelor.screenreader_huawei");
                assertTrue(ref, rawId > 0);
                // The referenced file must parse as a map from string to string.
                assertNotNull(ref, JsonUtils.fromJsonToken(read(rawId), new TypeToken<Map<String, String>>() {}));
            }
        }
        // reportItemBoolean turns a rotor label into the class name at the same index.
        String[] items = res.getStringArray(R.array.rottor_item);
        String[] classes = res.getStringArray(R.array.rottor_class_name);
        // Equal lengths keep the index pairing from running off the end of either array.
        assertEquals(items.length, classes.length);
        for (String name : classes) {
            assertTrue(name, map.containsKey(name));
        }
        ArrayList<PreferenceDefaultBean> defaults = JsonUtils.fromJsonToken(
                read(R.raw.report_default_setting_mapping), new TypeToken<ArrayList<PreferenceDefaultBean>>() {});
        for (PreferenceDefaultBean prefs : defaults) {
            // Each key that the default-settings file gives a default for must also be a key of
            // the report mapping.
            for (KeyDefaultValueBean value : prefs.getKeyDefaultValues()) {
                assertTrue(value.getKey(), map.containsKey(value.getKey()));
            }
        }
    }
}
