/*
 * Follows the service from its start, on a test base that provides the app and an AI-capable
 * device: the instance and active flag, a screen guard at start, suspension by hot key and what
 * lifts it, the first-run tutorial, custom labels, the look app's announcements, and touch
 * exploration when a call rings. ConnectedInfo makes getServiceInfo return whatever the service
 * last set, so changes the service makes to its own info read back as they would on a device. Most
 * tests connect through ServiceHarness and idle the main looper after each step.
 */
package com.wellelor.screenreader_huawei;

import static com.wellelor.screenreader_huawei.ServiceHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.accessibility.ailib.AiTestBase;
import com.wellelor.screenreader.services.ShortcutKeyService;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialCategoryActivity;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialGestureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import ai.AiSettings;
import app.settings.StorageContextHelper;
import tts.DefaultPrefsProvider;

/** The service from its start: what it starts, suspends and hands on, on a device with the AI engine. */
public class ScreenReaderServiceTest extends AiTestBase {

    /** The service info as the system keeps it for a connected service. */
    @Implements(AccessibilityService.class)
    public static class ConnectedInfo extends ShadowAccessibilityService {
        /**
         * Null until setServiceInfo is called, and getServiceInfo returns exactly that value.
         */
        private AccessibilityServiceInfo info;

        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return info;
        }

        @Implementation
        protected void setServiceInfo(AccessibilityServiceInfo info) {
            this.info = info;
        }
    }

    @Test
    public void createdAndConnectedServiceIsActive() {
        // Once created the service is the registered instance, but it counts as active only after
        // onServiceConnected.
        ScreenReaderService service = Robolectric.setupService(ScreenReaderService.class);
        assertSame(service, ScreenReaderService.getInstance());
        assertFalse(ScreenReaderService.isServiceActive());

        service.onServiceConnected();

        assertTrue(ScreenReaderService.isServiceActive());
    }

    @Test
    public void screenGuardChosenForTheReaderCoversTheScreenFromTheStart() {
        // The flag goes into the "boyhood_setting" file in device storage and is committed
        // synchronously, so it is in place before connect().
        StorageContextHelper.getDeviceStorageContext(app).getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE)
                .edit().putBoolean(app.getString(R.string.pref_screen_guard_when_baoyireading_enabled_key), true).commit();

        ScreenReaderService service = ServiceHarness.connect();

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        assertEquals(1, windows.getViews().size());
    }

    /**
     * Alt+Z opens a confirmation dialog, and this takes the newest dialog to be it. The positive
     * click plus the idle must leave the service suspended.
     */
    private static void suspendWithTheHotKey(ScreenReaderService service) {
        GestureAndKeyJobsTest.altCombo(service, KeyEvent.KEYCODE_Z);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(service.isSuspended());
    }

    @Test
    public void suspensionIsLiftedByItsNotificationOrTheScreenUnlessTheShortcutMadeIt() throws Exception {
        ScreenReaderService service = ServiceHarness.connect();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);

        suspendWithTheHotKey(service);
        // Sending notification 1001's content intent resumes the service and removes that
        // notification.
        shadowOf(notifications).getNotification(1001).contentIntent.send();
        idle();
        assertTrue(ScreenReaderService.isServiceActive());
        assertNull(shadowOf(notifications).getNotification(1001));

        suspendWithTheHotKey(service);
        // With default settings, turning the screen on ends a hot-key suspension.
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(ScreenReaderService.isServiceActive());

        // Suspended by the system shortcut, it waits for that shortcut, not for the screen.
        Intent shortcut = new Intent("com.wellelor.action.SWITCH_BAOYI");
        // The first shortcut broadcast suspends, the screen-on between leaves it suspended, and
        // the second broadcast resumes.
        service.sendBroadcast(shortcut);
        idle();
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(service.isSuspended());
        service.sendBroadcast(shortcut);
        idle();
        assertTrue(ScreenReaderService.isServiceActive());
    }

    @Test
    public void suspensionSetToResumeManuallyOutlastsTheScreenTurningOn() {
        // "MANUAL" is written before connect(), so the screen turning on no longer ends a
        // suspension.
        DefaultPrefsProvider.getSharedPreferences(app).edit().putString("pref_resume_baoyireading", "MANUAL").commit();
        ScreenReaderService service = ServiceHarness.connect();

        suspendWithTheHotKey(service);
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(service.isSuspended());
    }

    @Test
    public void firstRunOpensTheTutorialWhoseGesturePageGetsTheTwoPartSwipes() {
        // With READ_PHONE_STATE granted, the first connection starts the tutorial's category page.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ScreenReaderService service = ServiceHarness.connect();
        assertEquals(AccessibilityTutorialCategoryActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        // The gesture page opens on module 1 and is paused only after the swipe. The swipe must
        // come back as a NOTIFY_GESTURE broadcast carrying its id, with no global action
        // performed.
        ActivityController<AccessibilityTutorialGestureActivity> page = Robolectric.buildActivity(
                AccessibilityTutorialGestureActivity.class, new Intent().putExtra("active_module", 1)).setup();
        service.onGesture(AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT);
        page.pause();

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "com.wellelor.action.NOTIFY_GESTURE"
                .equals(sent.getAction()) && sent.getIntExtra("gesture_id", 0) == AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void customLabelIsSpokenForTheUnlabeledNode() throws Exception {
        ScreenReaderService service = ServiceHarness.connect();
        // The label is keyed by view id and package; the node itself has no text.
        service.getLabelManager().addLabel("com.example.app:id/play", "com.example.app", "Play");
        AccessibilityNodeInfo play = ServiceHarness.node("android.widget.Button", null);
        play.setViewIdResourceName("com.example.app:id/play");
        play.setAccessibilityFocused(true);

        // Tries up to 100 times with 10 ms real-time sleeps, about a second, resending the focus
        // event until "Play" is spoken. This allows the label to become available off the main
        // looper.
        for (int i = 0; i < 100 && !String.valueOf(ServiceHarness.lastSpoken(service)).contains("Play"); i++) {
            Thread.sleep(10);
            idle();
            service.onAccessibilityEvent(ServiceHarness.event(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, play));
        }
        assertEquals("Button, Play", String.valueOf(ServiceHarness.lastSpoken(service)));
    }

    @Test
    public void aiSupportIsProbedAndTheLookAppIsSpokenByTheAiProcessor() {
        ScreenReaderService service = ServiceHarness.connect();
        // Connecting records device support as 1 in secure settings.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), AiSettings.KEY_DEVICE_SUPPORT, 0));

        AccessibilityEvent look = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        look.setPackageName("com.huawei.accessibilitylook");
        look.getText().add("A cup on the table");
        // The utterance id travels in the event's parcelable data under the key "UtteranceId".
        Bundle utterance = new Bundle();
        utterance.putString("UtteranceId", "look-1");
        look.setParcelableData(utterance);
        service.onAccessibilityEvent(look);

        assertEquals("A cup on the table", String.valueOf(ServiceHarness.lastSpoken(service)));
    }

    @Test
    @Config(shadows = {ConnectedInfo.class, ServiceHarness.SystemNode.class})
    public void ringingCallBringsBackTouchExplorationATapOnTheFocusTurnedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowBuild.setModel("kiw-al10");
        ScreenReaderService service = ServiceHarness.connect();
        AccessibilityNodeInfo ok = ServiceHarness.node("android.widget.Button", "OK");
        ServiceHarness.showTree(service, ServiceHarness.node("android.widget.FrameLayout", null, ok));
        // Focusing OK through the harness posts the focus event; the idle delivers it.
        ok.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
        idle();
        assertTrue(service.isTouchExplorationEnabled());

        // The shortcut service's click action turns touch exploration off; a ringing call must
        // turn it back on.
        Robolectric.buildService(ShortcutKeyService.class, new Intent("baoyi.voiceback.action.click")).create().startCommand(0, 1);
        assertFalse(service.isTouchExplorationEnabled());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        idle();

        assertTrue(service.isTouchExplorationEnabled());
    }
}
