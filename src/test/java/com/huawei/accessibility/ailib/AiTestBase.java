/*
 * Prepares a Robolectric device for the AI tests. setUpDevice sets system properties, puts the
 * vision stubs back to a known state, empties the static fields of the listed AI classes by
 * reflection and clears HiAiControl's init flag. await lets a test wait for work done on other
 * threads. JUnit runs an inherited @Before ahead of a subclass's own, so subclass setup already
 * sees the emptied singletons.
 */
package com.huawei.accessibility.ailib;

import android.app.Application;

import aihelper.AnnounceHelper;
import aihelper.CoverShowHelper;
import app.ai.FaceNameCaptioner;
import app.camera.CameraControl;
import app.feature.cache.FeaturesCache;
import app.feature.cache.FrameQueue;
import app.feature.cache.PreviewCache;
import app.motion.MovementDetector;

import com.huawei.accessibility.ailib.hiai.FaceDetectProcessor;
import com.huawei.accessibility.ailib.hiai.HiAiControl;
import com.huawei.accessibility.ailib.hiai.IconDetectProcessor;
import com.huawei.accessibility.ailib.hiai.ImageCaptionProcessor;
import com.huawei.accessibility.ailib.hiai.OcrDetectProcessor;
import com.huawei.accessibility.ailib.hiai.OcrPreProcessor;
import com.huawei.accessibility.ailib.hiai.asr.AsrHelper;
import com.huawei.accessibility.ailib.service.RequestPreviewService;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.internal.HwVisionManagerPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import telrozo.util.GrsReqClient;
import telrozo.util.UrlConfig;

/**
 * A device with the AI features, fresh for each test. CommonUtils reads the chip platform once, when
 * it loads, so these tests get a sandbox of their own (instrumentedPackages) in which the
 * properties are set before that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "telrozo.util")
public abstract class AiTestBase {
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        // The three overrides must come before anything in the sandboxed package reads them,
        // because a class that caches a property when it loads keeps whatever was set at that
        // moment.
        ShadowSystemProperties.override("ro.hardware", "kirin990");
        ShadowSystemProperties.override("hw_mc.hiai.accessibility_ai", "true");
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        app = RuntimeEnvironment.getApplication();
        // Both vision calls run on every test, so a value an earlier test set in the same process
        // does not carry over.
        VisionBase.reset();
        HwVisionManagerPlugin.setRegisterResult(0);
        // The AI layer is made of process-wide singletons; each test starts without them.
        for (Class<?> c : new Class<?>[] {AiAbilityCenter.class, HiAiControl.class, FaceDetectProcessor.class,
                OcrDetectProcessor.class, ImageCaptionProcessor.class, IconDetectProcessor.class,
                OcrPreProcessor.class, FaceNameCaptioner.class, CameraControl.class, FrameQueue.class,
                PreviewCache.class, FeaturesCache.class, MovementDetector.class, CoverShowHelper.class,
                AnnounceHelper.class, AsrHelper.class, RequestPreviewService.class, UrlConfig.class,
                GrsReqClient.class}) {
            // Only static, non-final reference fields are touched. A static final field cannot be
            // written through Field.set, and a primitive one cannot hold null.
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // A list is emptied in place instead of nulled, so code that reads the field
                    // without a null check still gets a list, now with no entries.
                    if (f.get(null) instanceof List) {
                        ((List<?>) f.get(null)).clear();
                    } else {
                        f.set(null, null);
                    }
                }
            }
        }
        // The flag is reset by name to false because the loop skips a primitive field and would
        // leave a boxed one null rather than false.
        Field initCalled = HiAiControl.class.getDeclaredField("sIsInitCalled");
        initCalled.setAccessible(true);
        initCalled.set(null, false);
    }

    /** Runs the main looper until done holds, for up to 5 s of work on other threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Each round checks done, runs the tasks queued on the main looper so callbacks posted
        // from workers are delivered, then sleeps 50 ms; 100 rounds give the 5 s. If done turns
        // true during the third round, the fourth check ends the loop.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This is a last check after the final sleep; the test fails here when done never held.
        assertTrue(done.getAsBoolean());
    }
}
