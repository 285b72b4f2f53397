/*
 * Robolectric tests that drive ScreenReaderService the way a user would, through onGesture, key
 * presses, accessibility events and simulated accelerometer readings, and then check where the
 * cursor lands, which node actions were performed and what was spoken. ServiceHarness connects the
 * service, shows a node tree as the active window and records actions and speech, and its
 * SystemNode shadow is applied to every test. The helpers from GestureAndKeyJobsTest remap
 * gestures through settings and feed the keys and sensors. Most tests start from threeItems, which
 * puts the cursor on the first of three children before any gesture moves it.
 */
package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.CursorRulesTest.cursorText;
import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.accelerate;
import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.press;
import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.sensors;
import static com.wellelor.screenreader_huawei.GestureAndKeyJobsTest.setGestureSetting;
import static com.wellelor.screenreader_huawei.ServiceHarness.actions;
import static com.wellelor.screenreader_huawei.ServiceHarness.connect;
import static com.wellelor.screenreader_huawei.ServiceHarness.event;
import static com.wellelor.screenreader_huawei.ServiceHarness.idle;
import static com.wellelor.screenreader_huawei.ServiceHarness.lastSpoken;
import static com.wellelor.screenreader_huawei.ServiceHarness.node;
import static com.wellelor.screenreader_huawei.ServiceHarness.showTree;
import static com.wellelor.screenreader_huawei.ServiceHarness.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.settings.PreferenceSettings;
import cursor.CursorGranularity;
import tts.EventHandler;

/** Gestures, keys and shakes that drive the cursor and continuous reading, through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHarness.SystemNode.class)
public class CursorGestureJobsTest {
    /**
     * Class name used for the plain text nodes in these trees.
     */
    private static final String TEXT = "android.widget.TextView";

    /** Alpha, a Bravo button and Charlie, with the cursor on Alpha. */
    private static AccessibilityNodeInfo[] threeItems(ScreenReaderService service) {
        // Bravo is clickable and advertises ACTION_CLICK, which gives the double tap and the D-pad
        // centre press a node to click.
        AccessibilityNodeInfo bravo = node("android.widget.Button", "Bravo");
        bravo.setClickable(true);
        bravo.addAction(AccessibilityNodeInfo.ACTION_CLICK);
        AccessibilityNodeInfo[] items = {node(TEXT, "Alpha"), bravo, node(TEXT, "Charlie")};
        showTree(service, node("android.widget.FrameLayout", null, items));
        // The cursor is placed directly without spoken feedback, and idle() lets that settle
        // before the test's first gesture.
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(items[0]), EventHandler.EMPTY_CALLBACK);
        idle();
        return items;
    }

    @Test
    public void swipesMoveTheCursorChangeGranularityAndDoubleTapClicks() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo bravo = threeItems(service)[1];

        // Starting from Alpha, right, right, left goes Alpha to Bravo to Charlie and back to
        // Bravo.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT);
        idle();
        assertEquals("Bravo", cursorText(service).toString());
        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP);
        assertTrue(actions(bravo).contains(AccessibilityNodeInfo.ACTION_CLICK));
        // Swipe down moves the granularity away from DEFAULT, and swipe up moves it back.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN);
        assertNotEquals(CursorGranularity.DEFAULT, service.getCursorController().getFocusMode());
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP);
        assertEquals(CursorGranularity.DEFAULT, service.getCursorController().getFocusMode());
    }

    @Test
    public void aWordMoveSpeaksTheWordTheTextWentOver() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo text = node(TEXT, "hello big world");
        text.setMovementGranularities(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER
                | AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
        showTree(service, node("android.widget.FrameLayout", null, text));
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(text), EventHandler.EMPTY_CALLBACK);
        idle();

        // For a node that supports characters and words, two swipes down go from DEFAULT through
        // CHARACTER to WORD.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_DOWN);
        assertEquals(CursorGranularity.WORD, service.getCursorController().getFocusMode());
        // At word granularity, swipe right asks the node to step within its own text rather than
        // moving the cursor to another node.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
        assertTrue(actions(text).contains(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY));
        // The view tells what the move went over.
        AccessibilityEvent traversed = event(AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY, text);
        traversed.getText().add("hello big world");
        // The spoken word is the slice of the event text between the indexes: 0 to 5 of "hello big
        // world" gives "hello".
        traversed.setFromIndex(0);
        traversed.setToIndex(5);
        service.onAccessibilityEvent(traversed);
        assertEquals("hello", lastSpoken(service).toString());
        // Indexes past the text speak nothing.
        traversed.setFromIndex(10);
        traversed.setToIndex(20);
        service.onAccessibilityEvent(traversed);
        assertEquals("hello", lastSpoken(service).toString());
    }

    @Test
    public void doubleTapAndHoldLongPressesTheCursorNode() {
        ScreenReaderService service = connect();
        threeItems(service);

        // The long press goes out as a dispatched gesture and not as a node action; 200 ms of
        // main-looper time lets it be dispatched.
        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP_AND_HOLD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void scrollAndFirstAndLastItemActionsWorkOnTheActiveWindow() {
        ScreenReaderService service = connect();
        AccessibilityNodeInfo middle = node(TEXT, "B");
        AccessibilityNodeInfo list = node("android.widget.ListView", null, node(TEXT, "A"), middle, node(TEXT, "C"));
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        list.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        showTree(service, node("android.widget.FrameLayout", null, list));
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(middle), EventHandler.EMPTY_CALLBACK);
        // Remaps left-then-up to action 15 and right-then-up to action 16, which the test expects
        // to move the cursor to the first and the last item.
        setGestureSetting("left_and_up", "15");
        setGestureSetting("right_and_up", "16");

        // Scrolling acts on the scrollable list that holds the cursor, backward for
        // left-then-right and forward for right-then-left, in the order the gestures came.
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_RIGHT);
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_LEFT);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD),
                actions(list));
        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP);
        assertEquals("A", cursorText(service).toString());
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_UP);
        assertEquals("C", cursorText(service).toString());
    }

    private static long count(List<String> spoken, String text) {
        // Counts utterances that contain the text, so an utterance that joins several items counts
        // once for each of them.
        return spoken.stream().filter(s -> s.contains(text)).count();
    }

    @Test
    public void readingSpeaksNodeAfterNodeSaysWhereItIsOnScrollsAndStopsOnATouch() {
        ScreenReaderService service = connect();
        ShadowTextToSpeech tts = startEngine();
        threeItems(service);
        // Remaps left-then-right to action 8 and right-then-left to action 9, the two ways of
        // starting continuous reading used below.
        setGestureSetting("left_and_right", "8");
        setGestureSetting("right_and_left", "9");

        service.onGesture(AccessibilityService.GESTURE_SWIPE_LEFT_AND_RIGHT);
        idle();
        List<String> spoken = tts.getSpokenTextList();
        // Alpha only has to appear, while Bravo and Charlie must each be spoken exactly once.
        // Reading speaks them in tree order and is no longer active once it has passed the last
        // node.
        assertTrue(count(spoken, "Alpha") > 0 && count(spoken, "Bravo") == 1 && count(spoken, "Charlie") == 1);
        assertTrue(spoken.indexOf("Charlie") > spoken.indexOf("Alpha"));
        assertFalse(service.getFullScreenReadController().isActive());

        // Child 0 of the root is Alpha, so the second reading starts from the top again.
        service.getCursorController().setCursor(AccessibilityNodeInfoCompat.wrap(
                service.getRootInActiveWindow().getChild(0)), EventHandler.EMPTY_CALLBACK);
        idle();
        service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_LEFT);
        AccessibilityEvent scrolled = event(AccessibilityEvent.TYPE_VIEW_SCROLLED, null);
        // Items 10 to 19 of 50, as zero-based indexes, are announced one-based as 11 to 20 of 50,
        // and exactly once.
        scrolled.setFromIndex(10);
        scrolled.setToIndex(19);
        scrolled.setItemCount(50);
        service.onAccessibilityEvent(scrolled);
        // The touch stops reading after Bravo and before Charlie, which gives two Bravos in total
        // and still one Charlie.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_TOUCH_INTERACTION_START, null));
        idle();

        spoken = tts.getSpokenTextList();
        assertEquals(1, count(spoken, service.getString(R.string.scroll_position_template, 11, 20, 50)));
        assertEquals(2, count(spoken, "Bravo"));
        assertEquals(1, count(spoken, "Charlie"));
        assertFalse(service.getFullScreenReadController().isActive());
    }

    /** A jump of the summed acceleration from 9.8 to 30 within 250 ms (the detector reads the wall clock). */
    private static void shake(ShadowSensorManager sensors) throws InterruptedException {
        accelerate(sensors, 9.8f);
        Thread.sleep(250);
        accelerate(sensors, 30f);
        idle();
    }

    @Test
    public void shakeStartsReadingWhenTheThresholdIsSetAndNotWhenOff() throws InterruptedException {
        ShadowSensorManager sensors = sensors();
        ScreenReaderService service = connect();
        threeItems(service);

        // With shake_to_read unset, a shake does not start reading. Once it is set to "400" and
        // idle() has applied the change, the same shake does start it.
        shake(sensors);
        assertFalse(service.getFullScreenReadController().isActive());
        PreferenceSettings.putString(service, "shake_to_read", "400");
        idle();
        shake(sensors);

        assertTrue(service.getFullScreenReadController().isActive());
    }

    @Test
    public void televisionDpadMovesAndClicksAndTheCursorFollowsInputFocus() {
        // The leanback feature is declared before the service connects. On such a device the D-pad
        // moves the cursor from Alpha to Bravo, the centre key clicks Bravo, and a focus event on
        // Charlie moves the cursor to Charlie.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        ScreenReaderService service = connect();
        AccessibilityNodeInfo[] items = threeItems(service);

        press(service, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle();
        press(service, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(actions(items[1]).contains(AccessibilityNodeInfo.ACTION_CLICK));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, items[2]));
        idle();

        assertEquals("Charlie", cursorText(service).toString());
    }
}
