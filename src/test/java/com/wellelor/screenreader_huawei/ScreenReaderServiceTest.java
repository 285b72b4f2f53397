package com.wellelor.screenreader_huawei;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenReaderServiceTest {

    @Test
    public void createdAndConnectedServiceIsActive() {
        ScreenReaderService service = Robolectric.setupService(ScreenReaderService.class);
        assertSame(service, ScreenReaderService.getInstance());
        assertFalse(ScreenReaderService.isServiceActive());

        service.onServiceConnected();

        assertTrue(ScreenReaderService.isServiceActive());
    }
}
