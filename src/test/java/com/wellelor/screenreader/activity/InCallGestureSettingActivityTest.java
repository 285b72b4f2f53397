/*
 * Checks the in-call gesture screen: with the stored mode "2" it shows a single footer, and
 * choosing the system option stores "0" and removes that footer.
 */
package com.wellelor.screenreader.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.RadioButton;

import com.wellelor.screenreader_huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.PreferenceSettings;

@RunWith(RobolectricTestRunner.class)
public class InCallGestureSettingActivityTest {

    @Test
    public void customModeShowsOneRestoreFooterAndSystemModeStoresZero() {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is stored before the activity is built so that its setup reads it.
        PreferenceSettings.putString(app, "incall_gesture", "2");
        InCallGestureSettingActivity activity = Robolectric.buildActivity(InCallGestureSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.common_list_view);
        assertEquals(1, list.getFooterViewsCount());
        // Header, the three actions, footer.
        assertEquals(5, list.getCount());

        ((RadioButton) list.findViewById(R.id.rb_system)).setChecked(true);
        // Checking the radio button alone, without any click, stored the value and removed the
        // footer.
        assertEquals("0", PreferenceSettings.getString(app, "incall_gesture"));
        assertEquals(0, list.getFooterViewsCount());
    }
}
