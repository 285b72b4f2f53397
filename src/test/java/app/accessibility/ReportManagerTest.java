/*
 * Checks that ReportManager turns stored preference values into logged events: each
 * reportFromPreference call is expected to write at most one message under the HiViewEx log tag,
 * and ShadowLog collects those messages for the comparison.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void aPreferenceChangeIsReportedAsTheMappedEvent() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("boyhood_setting", 0);
        // apply() updates the in-memory values at once, so the reports below read them without
        // waiting for the write to disk.
        prefs.edit().putString("android_sound_volume", "0.8").putBoolean("speak_emoji", false)
                .putString("gesture_menu_style", "7").apply();
        ReportManager reports = ReportManager.getInstance(app);
        // SR043 takes its value from raw/report_volume_map, SR001 is a switch, and a value that
        // the mapping of SR039 does not list is not reported.
        reports.reportFromPreference(app, prefs, "android_sound_volume");
        reports.reportFromPreference(app, prefs, "speak_emoji");
        reports.reportFromPreference(app, prefs, "gesture_menu_style");

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiViewEx")) {
            events.add(item.msg);
        }
        // Each message is the event id, the package name and a JSON payload. Only two appear, in
        // call order, because the value stored for gesture_menu_style is left out.
        assertEquals(List.of("990290043 com.wellelor.screenreader_huawei {\"type\":80}",
                "990290001 com.wellelor.screenreader_huawei {\"status\":\"off\"}"), events);
    }
}
