package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.connect;
import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.setGestureSetting;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import controller.CursorControllerImpl;
import tts.EventHandler;

/**
 * Gestures that drive the cursor, through the connected service. The cursor's own moves are
 * another part's: a recording cursor stands in its place and tells what the gestures asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorGestureJobsTest {

    static class RecordingCursor extends CursorControllerImpl {
        final List<String> calls = new ArrayList<>();
        AccessibilityNodeInfo node;

        RecordingCursor(ScreenReaderService service) {
            super(service, service.getGlobalVariables());
        }

        @Override
        public AccessibilityNodeInfoCompat getCursor() {
            return node == null ? null : AccessibilityNodeInfoCompat.wrap(node);
        }

        @Override
        public AccessibilityNodeInfoCompat getCursorOrInputCursor() {
            return getCursor();
        }

        @Override
        public boolean setCursor(AccessibilityNodeInfoCompat target, EventHandler.Callback callback) {
            calls.add("cursor " + target.getText());
            return true;
        }

        @Override
        public boolean moveNext(boolean wrap, boolean scroll, boolean input, int mode, EventHandler.Callback callback) {
            calls.add("next");
            return true;
        }

        @Override
        public boolean movePrevious(boolean wrap, boolean scroll, boolean input, int mode, EventHandler.Callback callback) {
            calls.add("previous");
            return true;
        }

        @Override
        public void nextGranularity(EventHandler.Callback callback) {
            calls.add("next granularity");
        }

        @Override
        public void previousGranularity(EventHandler.Callback callback) {
            calls.add("previous granularity");
        }

        @Override
        public void activateCurrent(EventHandler.Callback callback) {
            calls.add("click");
        }
    }

    private static Object replace(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(owner);
        if (value != null) {
            field.set(owner, value);
        }
        return old;
    }

    /** Puts a recording cursor where the service and its gesture parts keep theirs. */
    private static RecordingCursor installCursor(ScreenReaderService service) throws Exception {
        RecordingCursor cursor = new RecordingCursor(service);
        replace(service, "cursorController", cursor);
        replace(replace(service, "gestureHandler", null), "cursorController", cursor);
        replace(replace(service, "cursorActionController", null), "cursorController", cursor);
        replace(service.getFullScreenReadController(), "controller", cursor);
        return cursor;
    }

    @Test
    public void swipesMoveAndChangeGranularityAndDoubleTapClicks() throws Exception {
        ScreenReaderService service = connect();
        RecordingCursor cursor = installCursor(service);

        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN);
        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP);

        assertEquals(Arrays.asList("next", "previous", "previous granularity", "next granularity", "click"),
                cursor.calls);
    }

    @Test
    public void doubleTapAndHoldLongPressesTheCursorNode() throws Exception {
        ScreenReaderService service = connect();
        installCursor(service).node = node("android.widget.Button", "OK");

        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP_AND_HOLD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void scrollAndFirstAndLastItemActionsWorkOnTheActiveWindow() throws Exception {
        ScreenReaderService service = connect();
        RecordingCursor cursor = installCursor(service);
        AccessibilityNodeInfo middle = node("android.widget.TextView", "B");
        AccessibilityNodeInfo list = node("android.widget.ListView", null,
                node("android.widget.TextView", "A"), middle, node("android.widget.TextView", "C"));
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        ServiceHarness.showTree(service, node("android.widget.FrameLayout", null, list));
        cursor.node = middle;
        setGestureSetting("left_and_up", "15");
        setGestureSetting("right_and_up", "16");

        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_LEFT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_UP);

        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD),
                shadowOf(list).getPerformedActions());
        assertEquals(Arrays.asList("cursor A", "cursor C"), cursor.calls);
    }

    @Test
    public void readingFromTheNextItemSaysWhereItIsOnScrollsAndStopsOnATouch() throws Exception {
        ScreenReaderService service = connect();
        RecordingCursor cursor = installCursor(service);
        cursor.node = node("android.widget.TextView", "A");
        setGestureSetting("left_and_down", "9");

        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_DOWN);
        assertTrue(service.getFullScreenReadController().isActive());
        AccessibilityEvent scrolled = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        scrolled.setFromIndex(10);
        scrolled.setToIndex(19);
        scrolled.setItemCount(50);
        service.onAccessibilityEvent(scrolled);
        assertEquals(service.getString(R.string.scroll_position_template, 11, 20, 50),
                ServiceHarness.lastSpoken(service).toString());
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_TOUCH_INTERACTION_START));

        assertEquals(Arrays.asList("next"), cursor.calls);
        assertFalse(service.getFullScreenReadController().isActive());
    }

    @Test
    public void televisionDpadMovesAndClicksAndTheCursorFollowsInputFocus() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        ScreenReaderService service = connect();
        RecordingCursor cursor = installCursor(service);

        GestureAndKeyJobsTest.press(service, KeyEvent.KEYCODE_DPAD_RIGHT);
        GestureAndKeyJobsTest.press(service, KeyEvent.KEYCODE_DPAD_UP);
        GestureAndKeyJobsTest.press(service, KeyEvent.KEYCODE_DPAD_CENTER);
        AccessibilityEvent focused = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        ((ShadowAccessibilityRecord) Shadow.extract(focused)).setSourceNode(node("android.widget.Button", "Play"));
        service.onAccessibilityEvent(focused);

        assertEquals(Arrays.asList("next", "previous", "click", "cursor Play"), cursor.calls);
    }
}
