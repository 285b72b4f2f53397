/*
 * Routes each gesture id from the accessibility service to an action. Six basic gestures are
 * handled directly. Horizontal swipes move the cursor and vertical swipes change the granularity.
 * A double tap activates the current item, and a double tap held asks the service to long-press
 * the focused node. Ten two-part swipes are looked up in the user's settings, and the stored
 * number is passed as text to onCommand. There each number maps to a global action, a service
 * method, a reading or cursor action, or a rotor function. The service center entry is looked up
 * by reflection.
 */
package controller;

import android.accessibilityservice.AccessibilityService;

import com.wellelor.rotor.function.CopyLastSpeak;
import com.wellelor.rotor.function.RepeatLastUtterance;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.gesture.FullScreenReadController;
import app.settings.PreferenceSettings;
import cursor.CursorController;
import speech.FeedbackController;
import speech.Speaker;
import tts.EventHandler;
import tts.Logger;

/**
 * Maps gesture ids, and the actions the shortcut-gesture settings bind to them, to navigation,
 * global actions, granularity, reading and menus. Swipes left and right move the cursor, up and
 * down change the granularity, a double tap clicks and a double tap held long-presses; each
 * two-part swipe runs the action its setting stores (the values of
 * R.array.shortcut_gesture_fuction_value, and 31 for the service center).
 */
public class GestureDispatcher implements app.gesture.GestureDispatcher {
    private static final String TAG = "GestureDispatcher";
    private final ScreenReaderService service;
    private final CursorController cursorController;
    private final FullScreenReadController fullScreenReadController;
    private final CursorActionController cursorActionController;

    public GestureDispatcher(ScreenReaderService service, CursorController cursorController,
            FeedbackController feedbackController, FullScreenReadController fullScreenReadController,
            CursorActionController cursorActionController, Speaker speaker) {
        this.service = service;
        this.cursorController = cursorController;
        this.fullScreenReadController = fullScreenReadController;
        this.cursorActionController = cursorActionController;
    }

    @Override
    public void onGesture(int internalId, EventHandler.Callback callback) {
        switch (internalId) {
            case AccessibilityService.GESTURE_SWIPE_LEFT:
                cursorController.movePrevious(true, true, false, 0, callback);
                return;
            case AccessibilityService.GESTURE_SWIPE_RIGHT:
                cursorController.moveNext(true, true, false, 0, callback);
                return;
            case AccessibilityService.GESTURE_SWIPE_UP:
                cursorController.previousGranularity(callback);
                return;
            case AccessibilityService.GESTURE_SWIPE_DOWN:
                cursorController.nextGranularity(callback);
                return;
            case AccessibilityService.GESTURE_DOUBLE_TAP:
                cursorController.activateCurrent(callback);
                return;
            case AccessibilityService.GESTURE_DOUBLE_TAP_AND_HOLD:
                service.longPressFocusedNode();
                return;
            default:
                // Every gesture not matched above comes here; a negative result is only logged,
                // while a stored 0 passes the check and then does nothing in onCommand.
                int action = getShortcutAction(service.userSettings, internalId);
                if (action >= 0) {
                    // The number goes through onCommand as text, e.g. a setting of 3 becomes "3"
                    // and performs the home action.
                    onCommand(String.valueOf(action), callback);
                } else {
                    Logger.info(TAG, "Gesture %d has no action.", internalId);
                }
        }
    }

    /** The action the settings bind to a two-part swipe, or -1 for other gestures. */
    private static int getShortcutAction(PreferenceSettings settings, int gestureId) {
        // Without user settings, a fresh PreferenceSettings supplies whatever bindings its
        // constructor sets.
        if (settings == null) {
            settings = new PreferenceSettings();
        }
        switch (gestureId) {
            // Each of the ten two-part swipes reads its own field, so changing a binding means
            // changing only that setting.
            case AccessibilityService.GESTURE_SWIPE_LEFT_AND_RIGHT: return settings.gestureLeftRight;
            case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_LEFT: return settings.gestureRightLeft;
            case AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP: return settings.gestureLeftUp;
            case AccessibilityService.GESTURE_SWIPE_LEFT_AND_DOWN: return settings.gestureLeftDown;
            case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_UP: return settings.gestureRightUp;
            case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_DOWN: return settings.gestureRightDown;
            case AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT: return settings.gestureUpLeft;
            case AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT: return settings.gestureUpRight;
            case AccessibilityService.GESTURE_SWIPE_DOWN_AND_LEFT: return settings.gestureDownLeft;
            case AccessibilityService.GESTURE_SWIPE_DOWN_AND_RIGHT: return settings.gestureDownRight;
            default: return -1;
        }
    }

    /** Runs a shortcut action by its stored value; 0, unknown and non-numeric values do nothing. */
    @Override
    public void onCommand(String action, EventHandler.Callback callback) {
        int id;
        try {
            id = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            return;
        }
        // Numbers 1 to 18 and 31 have actions; 19 to 30 fall to default. Pairs differ by one flag,
        // e.g. 12 scrolls with false and 13 with true, 15 and 16 move to an edge the same way.
        switch (id) {
            case 1: service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK); break;
            case 2: service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS); break;
            case 3: service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME); break;
            case 4: service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS); break;
            case 5: service.openZenleRia(); break;
            case 6: service.handleCurrentFocus(); break;
            case 7: service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS); break;
            // Both reading actions get the callback, as do the scroll and edge actions, while the
            // service methods here do not.
            case 8: fullScreenReadController.start(callback); break;
            case 9: fullScreenReadController.startFromFocus(callback); break;
            case 10: service.suspendOrConfirm(callback); break;
            case 11: service.longPressFocusedNode(); break;
            case 12: cursorActionController.scroll(false, callback); break;
            case 13: cursorActionController.scroll(true, callback); break;
            case 14: service.handleEditNodeAction(); break;
            case 15: cursorActionController.moveToEdge(false, callback); break;
            case 16: cursorActionController.moveToEdge(true, callback); break;
            // Each use creates a new function object and runs it with the service and a null
            // second argument.
            case 17: new CopyLastSpeak().run(service, null); break;
            case 18: new RepeatLastUtterance().run(service, null); break;
            // 31 is the only value outside 1 to 18 that does something.
            case 31: performServiceCenterAction(); break;
            default: break;
        }
    }

    /** The vendor's global action, which only some frameworks declare. */
    private void performServiceCenterAction() {
        try {
            // The constant is read by name at run time and getInt(null) reads its static value.
            // This way the code needs no compile-time reference, and on frameworks without the
            // field, getField throws instead.
            service.performGlobalAction(AccessibilityService.class.getField("GLOBAL_ACTION_SERVICE_CENTER").getInt(null));
        } catch (ReflectiveOperationException e) {
            // When the field is missing or unreadable, the catch logs it and no global action
            // runs.
            Logger.info(TAG, "No service center action.");
        }
    }
}
