/*
 * Has no assertions of its own: each step prints what it did, and a step fails only by throwing.
 * The launcher activity is found through the manifest's MAIN/LAUNCHER intent and loaded by name,
 * so the test follows whichever activity the manifest names.
 */
package com.wellelor.screenreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader_huawei.ScreenReaderService;
import com.wellelor.screenreader_huawei.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: Robolectric, the host here, creates MyApplication from the
 * manifest, starts and connects the screen reader service and prints what it speaks for a focused
 * button, then opens the launcher activity and saves a screenshot of it under target/.
 * Run with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " (" + app.getPackageName() + ")");

        ScreenReaderService service = ServiceHarness.connect();
        // This is printed right after connecting, so it shows what the service has spoken on its
        // own at start.
        System.out.println("connected " + service.getClass().getName() + ", it says: " + ServiceHarness.lastSpoken(service));
        AccessibilityNodeInfo ok = ServiceHarness.node("android.widget.Button", "OK");
        // The node is marked focused before the event that carries it is delivered.
        ok.setAccessibilityFocused(true);
        service.onAccessibilityEvent(ServiceHarness.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, ok));
        System.out.println("accessibility focus on a Button \"OK\", it says: " + ServiceHarness.lastSpoken(service));

        // setPackage keeps the lookup to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String name = info.activityInfo.name;
        Class<?> type;
        try {
            type = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class ends the test early with a message, and the test still passes.
            System.out.println("launcher activity " + name + " is not built yet");
            return;
        }
        // The launcher intent is handed over so the activity starts with the same intent the
        // system would give it.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), launcher).setup().get();
        System.out.println("opened " + name + ": " + activity.getTitle());
        View screen = activity.getWindow().getDecorView();
        // The view is measured and laid out at exactly 1080×1920, the size of the bitmap, so the
        // drawing fills it with no clipping or blank border.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what makes this draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start/screen.png");
        // Creates target/start under the working directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot saved to " + file.getAbsolutePath());
    }
}
