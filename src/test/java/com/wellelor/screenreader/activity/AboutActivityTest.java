package com.wellelor.screenreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.screenreader_huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndItsButtonOpensTheLicenceList() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().startsWith("Version 1.0"));

        about.findViewById(R.id.btn_copyright).performClick();
        // Robolectric records the started intent without launching it, so the next screen is built
        // from that intent by hand.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(CopyrightActivity.class.getName(), next.getComponent().getClassName());

        CopyrightActivity copyright = Robolectric.buildActivity(CopyrightActivity.class, next).setup().get();
        ListView list = copyright.findViewById(R.id.listview);
        assertEquals(copyright.getResources().getStringArray(R.array.opensource_modules).length,
                list.getAdapter().getCount());
        // Row 0's licence must equal the first entry of the licence array, so the module and
        // licence arrays are paired by index.
        TextView licence = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_licence);
        assertEquals(copyright.getResources().getStringArray(R.array.opensource_module_licences)[0],
                licence.getText().toString());
    }
}
