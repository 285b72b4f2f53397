/*
 * Checks that Robolectric builds the application class from the manifest under the expected
 * package. It also checks that the numeric id held in IdConstantsD.thirdId matches the
 * bottom_bar_height dimen of the app's own resources.
 */
package com.wellelor.screenreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.resources.group1.IdConstantsD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestWithTheAppsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals("com.wellelor.screenreader_huawei", app.getPackageName());
        // The id that app.resources.group1.IdConstantsD names as a number resolves to the dimen.
        assertEquals("bottom_bar_height", app.getResources().getResourceEntryName(
                IdConstantsD.thirdId));
        // A positive size shows the dimen carries a value, not just a name.
        assertTrue(app.getResources().getDimensionPixelOffset(IdConstantsD.thirdId) > 0);
    }
}
