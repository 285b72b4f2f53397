/*
 * Drives the AI abilities through AiAbilityCenter against a VisionBase whose presence,
 * availability and per-engine results each test sets beforehand. Most tests first run the support
 * probe so the engine is bound, then ask for a caption, OCR text, an AI Look guide or face names
 * for a node whose bounds lie inside a captured screen bitmap. Face naming also reads person
 * clusters from the Gallery provider registered under the gallery authority. Work the center posts
 * to the main looper only runs when a test idles that looper, so assertions that depend on it come
 * after idle().
 */
package com.huawei.accessibility.ailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.common.BoundingBox;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;
import com.huawei.screenrecorder.activities.SurfaceControlEx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The AI abilities as the screen reader reaches them, through AiAbilityCenter. */
public class AiAbilityJobsTest extends AiTestBase {
    /**
     * JUnit makes a new test instance for each test, so every test starts with its own node and
     * bounds.
     */
    private final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();

    /** The gallery's face clusters: one person, "Alice", whose center feature is (3, 4). */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // The cluster-name query answers with three columns and the feature query with two;
            // MatrixCursor.addRow throws unless the caller's projection has exactly that many
            // columns.
            if (uri.getPath().endsWith("merge_tag")) {
                cursor.addRow(new Object[] {"1", "g1", "Alice"});
            } else {
                // Eight bytes hold two little-endian floats, 3 then 4, which form the cluster's
                // center feature for group "g1".
                cursor.addRow(new Object[] {"g1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat(3f).putFloat(4f).array()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpScreen() {
        // The captured screen is 300 by 300, so the node's 100 by 100 bounds at (20, 20) lie fully
        // inside it and can be cut out as the picture.
        SurfaceControlEx.setScreen(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        node.setBoundsInScreen(new Rect(20, 20, 120, 120));
    }

    @Test
    public void deviceSupportProbeConnectsTheEngine() {
        List<Boolean> told = new ArrayList<>();
        // Support is known once the engine has connected, which it reports later on the main thread.
        assertFalse(AiAbilityCenter.getInstance(app).getDeviceSupport(told::add));
        // Runs the tasks posted to the main looper, which is where the connection callback reaches
        // the listener with true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), told);
        // Once connected, support is answered at once and no listener is needed.
        assertTrue(AiAbilityCenter.getInstance(app).getDeviceSupport(null));
    }

    /** What the service's start did: the support probe, which binds the engine. */
    private void serviceStarted() {
        // A null listener is accepted here; idling afterwards lets the engine's connection
        // complete before the test continues.
        AiAbilityCenter.getInstance(app).getDeviceSupport(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceSupportProbeWithoutEngineSaysNo() {
        VisionBase.setEnginePresent(false);
        List<Boolean> told = new ArrayList<>();
        // With no engine the probe returns false and the listener is never called, not even with
        // false.
        assertFalse(AiAbilityCenter.getInstance(app).getDeviceSupport(told::add));
        assertTrue(told.isEmpty());
    }

    /** The caption engine (plugin 656421) describes every picture so. */
    private static void caption(String text) {
        Bundle engine = new Bundle();
        // The text is pasted into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        engine.putString("accessibility", "{\"text\":\"" + text + "\"}");
        VisionBase.setResult(656421, engine);
    }

    @Test
    public void imageDescriptionCaptionsTheFocusedImage() {
        serviceStarted();
        caption("a dog on the grass");
        // The caption comes back with a trailing comma added to the engine's text.
        assertEquals("a dog on the grass,", AiAbilityCenter.getInstance(app).getImageCaption(node));
    }

    @Test
    public void imageDescriptionWithoutCaptionInTheAnswerSaysThereIsNone() {
        serviceStarted();
        // An answer Bundle with no "accessibility" entry yields the empty-description string
        // rather than an empty string.
        VisionBase.setResult(656421, new Bundle());
        assertEquals(app.getString(R.string.ai_image_desc_empty),
                AiAbilityCenter.getInstance(app).getImageCaption(node));
    }

    @Test
    public void aiLookGuideDescribesOnePictureAtATime() {
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_image_description_enabled", 1);
        caption("a street");
        // The AI Look instance is fetched before the probe runs, and the caption result is already
        // set when the first guide call is made.
        AiAbilityCenter center = AiAbilityCenter.getInstance(app, "com.huawei.accessibilitylook");
        serviceStarted();
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        assertEquals("a street,", center.startGuideInAccessibilityLook(picture, true, true));
        // Nothing new until the AI Look app has spoken the last result.
        assertEquals("", center.startGuideInAccessibilityLook(picture, true, true));
        // Reporting the end of speech for the last result unblocks the guide, so the next call
        // returns the caption again.
        center.informEndOfAiLookSpeech("look_1");
        assertEquals("a street,", center.startGuideInAccessibilityLook(picture, true, true));
    }

    @Test
    public void imageDescriptionWithoutEngineSaysNothing() {
        VisionBase.setEnginePresent(false);
        // Without an engine the caption is the empty string, unlike the empty-description text
        // used when the engine answers without a caption.
        assertEquals("", AiAbilityCenter.getInstance(app).getImageCaption(node));
    }

    @Test
    public void ocrReadsTheLinesOfTheFocusedNode() {
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_ocr_enabled", 1);
        serviceStarted();
        // Lines are joined in order with nothing added between them: "EXIT " already ends in a
        // space, which gives "EXIT Gate 2".
        VisionBase.setResult(TextDetector.class, new Text("", Arrays.asList(
                new TextBlock(Arrays.asList(new TextLine("EXIT "), new TextLine("Gate 2"))))));
        assertEquals("EXIT Gate 2", AiAbilityCenter.getInstance(app).doOcr(node));
        // A gallery picture seen in landscape is read too.
        RuntimeEnvironment.setQualifiers("+land");
        node.setPackageName("com.huawei.photos");
        assertEquals("EXIT Gate 2", AiAbilityCenter.getInstance(app).doOcr(node));
    }

    @Test
    public void ocrWhenTheEngineCannotServeSaysNoText() {
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_ocr_enabled", 1);
        serviceStarted();
        // This availability value makes the detector unable to serve, so OCR returns the no-text
        // string instead of reading lines.
        VisionBase.setAvailability(TextDetector.class, 1);
        assertEquals(app.getString(R.string.ai_ocr_empty), AiAbilityCenter.getInstance(app).doOcr(node));
    }

    @Test
    public void knownFacesAreNamedFromTheGalleryClusters() {
        serviceStarted();
        Robolectric.setupContentProvider(Gallery.class, "com.huawei.gallery.provider");
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_image_description_enabled", 1);
        // Two faces of the same person are named once.
        VisionBase.setResult(FaceDetector.class, Arrays.asList(new Face(new BoundingBox(10, 10, 50, 50)),
                new Face(new BoundingBox(60, 10, 30, 30))));
        // (0.6, 0.8) points exactly along the cluster center (3, 4), and (0.3, 0.41) points almost
        // along it, so both faces match the same person and the name appears only once.
        VisionBase.setResult(FaceFeatureExtractor.class, Arrays.asList(new FaceFeature(Arrays.asList(0.6f, 0.8f)),
                new FaceFeature(Arrays.asList(0.3f, 0.41f))));
        AiAbilityCenter center = AiAbilityCenter.getInstance(app);
        // Loads the gallery clusters; the loading finishes through the main looper, hence the idle
        // before the caption is asked for.
        center.prepareFeatures();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.name_announce, "Alice,"), center.getImageCaptionPreOcr(node));
        // A face far from every cluster is not named.
        VisionBase.setResult(FaceFeatureExtractor.class, Arrays.asList(new FaceFeature(Arrays.asList(0.8f, -0.6f))));
        assertEquals("", center.getImageCaptionPreOcr(node));
    }

    @Test
    public void faceNamingWithoutEngineNamesNobody() {
        Robolectric.setupContentProvider(Gallery.class, "com.huawei.gallery.provider");
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_image_description_enabled", 1);
        // The gallery holds a named cluster, yet without an engine no face is detected, so the
        // caption stays empty.
        VisionBase.setEnginePresent(false);
        AiAbilityCenter center = AiAbilityCenter.getInstance(app);
        center.prepareFeatures();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", center.getImageCaptionPreOcr(node));
    }
}
