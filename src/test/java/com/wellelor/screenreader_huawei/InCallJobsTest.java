/*
 * Drives the connected ScreenReaderService through phone calls and checks the result: the
 * call-screen overlay, what is spoken and at what volume, node clicks and dispatched taps in call
 * windows, and speech held during a microphone recording. setUp grants READ_PHONE_STATE, turns on
 * the telephony feature, sets a device model and the "incall_gesture" preference, and only then
 * connects. It then advances the main looper 5 s so the delayed call controller is running before
 * any test starts. Tests move the shadow TelephonyManager through RINGING, OFFHOOK and IDLE with
 * callState. A test that writes a preference calls restart() so a freshly connected service runs
 * with it.
 */
package com.wellelor.screenreader_huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wellelor.screenreader.activity.InCallScreenCheckActivity;
import com.wellelor.screenreader.utils.SpeakInCallView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import app.settings.PreferenceSettings;

/** Phone calls through the service: the in-call screen, in-call gestures, the bus, the microphone. */
@RunWith(RobolectricTestRunner.class)
public class InCallJobsTest {
    /** The caller as the call screen speaks it: digit by digit (key mode 1, the default). */
    private static final String CALLER = "Call from 5 5 5 1 2 3 4";
    /**
     * The Robolectric application; its shadow holds the granted permissions, system features and
     * the activities started during a test.
     */
    private Application app;
    /**
     * Connected anew in every setUp and destroyed in every tearDown, so no test sees another's
     * service.
     */
    private ScreenReaderService service;

    /**
     * Permission, feature, model and preference are all written before connect(), so the new
     * service starts with them already in place.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A phone with one SIM through the platform's telephony.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowBuild.setModel("kiw-al10");
        PreferenceSettings.putString(app, "incall_gesture", "2");
        // The service is connected once here; restart() repeats this whole method, including the 5
        // s wait.
        service = ServiceHarness.connect();
        // The call controller starts 5 s after the connection.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // restart() also goes through here, so the old service is destroyed before a second one is
        // connected.
        service.onDestroy();
    }

    /**
     * A preference written in a test takes effect only on the service connected after it; this
     * tears the current one down and repeats setUp.
     */
    private void restart() {
        tearDown();
        setUp();
    }

    /**
     * Takes the first view added through the service's window manager, which in these tests is the
     * call-screen overlay; with no view added, get(0) throws IndexOutOfBoundsException.
     */
    private View callScreen() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        return windowManager.getViews().get(0);
    }

    /**
     * The number "5551234" is what CALLER spells digit by digit, "5 5 5 1 2 3 4". Idling lets the
     * call-state listeners run before the caller asserts anything.
     */
    private void callState(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "5551234");
        ShadowLooper.idleMainLooper();
    }

    /**
     * viewId may be null, as in the chat-app windows where buttons carry only text. Through
     * ServiceHarness.node each button gets its own 100 px band of bounds and a record of the
     * actions performed on it.
     */
    private AccessibilityNodeInfo button(String text, String viewId, boolean clickable) {
        AccessibilityNodeInfo node = ServiceHarness.node("android.widget.Button", text);
        node.setViewIdResourceName(viewId);
        node.setClickable(clickable);
        return node;
    }

    /**
     * The engine is started before the call rings, so the caller announcement goes straight to the
     * shadow engine. That lets its text and KEY_PARAM_VOLUME (0.2, stored as a string) be read
     * back.
     */
    @Test
    public void ringingCallShowsTheCallScreenAndAnnouncesTheCallerAtTheInCallVolume() {
        PreferenceSettings.putString(app, "incall_volume", "0.2");
        ShadowTextToSpeech tts = ServiceHarness.startEngine();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(callScreen() instanceof SpeakInCallView);
        assertEquals(CALLER, tts.getLastSpokenText());
        assertEquals(0.2f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
        assertTrue(service.getInCallManager().isInCall());

        // After IDLE an ordinary announcement is spoken at volume 1.0, so 0.2 applies only while
        // isInCall() is true.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.getInCallManager().isInCall());
        service.announce("Call ended", 0, 0);
        assertEquals(1f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
    }

    @Test
    public void withoutAnnouncingTheCallScreenSpeaksTheCallerOnATouch() {
        // The preference is written before restart(), so the new service connects with caller
        // announcements off.
        PreferenceSettings.putBoolean(app, "speak_call_number", false);
        restart();
        callState(TelephonyManager.CALL_STATE_RINGING);
        // String.valueOf turns a null last-spoken text into "null", so the comparison still works
        // before anything has been spoken.
        assertNotEquals(CALLER, String.valueOf(ServiceHarness.lastSpoken(service)));

        // A hover-enter at (10, 10) on the overlay stands in for a finger touching the call
        // screen.
        callScreen().onHoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 10, 10, 0));
        assertEquals(CALLER, String.valueOf(ServiceHarness.lastSpoken(service)));
    }

    @Test
    public void aTalkingCallBlocksSpeechAndSuppressesItWithProximityToStop() {
        // With default settings a talking call disables feedback but does not suppress it.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(service.isFeedbackDisabled());
        assertFalse(service.shouldSuppressFeedback());
        PreferenceSettings.putBoolean(app, "proximity_to_stop", true);
        restart();
        // With proximity_to_stop on, OFFHOOK also suppresses feedback, and IDLE lifts both states.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(service.shouldSuppressFeedback());
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.shouldSuppressFeedback());
        assertFalse(service.isFeedbackDisabled());
    }

    @Test
    public void anOutgoingCallBringsUpTheSystemCallScreen() {
        // The outgoing-call broadcast comes before OFFHOOK; with that order the service starts
        // InCallScreenCheckActivity, which finishes itself within one second of being set up.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        callState(TelephonyManager.CALL_STATE_OFFHOOK);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallScreenCheckActivity.class.getName(), started.getComponent().getClassName());
        InCallScreenCheckActivity activity = Robolectric.buildActivity(InCallScreenCheckActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    /** The platform's search by view id, which Robolectric leaves to a live connection. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowSearchedNode extends ShadowAccessibilityNodeInfo {
        /**
         * The node this shadow stands for, injected by Robolectric.
         */
        @RealObject
        private AccessibilityNodeInfo real;

        /**
         * Depth-first: each child whose id equals viewId is added, and then whatever the child's
         * own search finds, so a match comes before its descendants. A child with no id never
         * matches, but a null viewId would throw. Searching the answerbutton id under the window
         * of answer and decline gives [answer].
         */
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < real.getChildCount(); i++) {
                AccessibilityNodeInfo child = real.getChild(i);
                if (viewId.equals(child.getViewIdResourceName())) {
                    found.add(child);
                }
                found.addAll(child.findAccessibilityNodeInfosByViewId(viewId));
            }
            return found;
        }
    }

    /**
     * The shadow is installed so the service can find the call app's buttons by view id in the
     * tree shown below.
     */
    @Test
    @Config(shadows = ShadowSearchedNode.class)
    public void gesturesAnswerHangUpAndSwitchTheSpeakerInAPhoneCallWindow() {
        AccessibilityNodeInfo answer = button("Answer", "com.android.incallui:id/answerbutton", true);
        AccessibilityNodeInfo decline = button("Decline", "com.android.incallui:id/declinebutton", true);
        AccessibilityNodeInfo window = ServiceHarness.node("android.widget.FrameLayout", null, answer, decline);
        ServiceHarness.showTree(service, window);
        callState(TelephonyManager.CALL_STATE_RINGING);

        // Each check expects exactly one ACTION_CLICK, so a second click on the same button would
        // also fail it.
        assertTrue(service.onGesture(4));
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(answer).getPerformedActions());
        assertTrue(service.onGesture(3));
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(decline).getPerformedActions());

        // Gesture 1 during OFFHOOK turns the speakerphone on through AudioManager rather than by
        // clicking a node.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(service.onGesture(1));
        assertTrue(service.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    /**
     * The root and the event carry the chat app's package, and the event names its VoIP activity;
     * no call state is set, so these tests depend only on the window.
     */
    private void wechatCall(AccessibilityNodeInfo... buttons) {
        AccessibilityNodeInfo root = ServiceHarness.node("android.widget.FrameLayout", null, buttons);
        root.setPackageName("com.tencent.mm");
        ServiceHarness.showTree(service, root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        event.setClassName("com.tencent.mm.plugin.voip.ui.VideoActivity");
        service.onAccessibilityEvent(event);
    }

    @Test
    public void gesturesClickTheButtonsOfAWechatCallWindow() {
        // These buttons carry no view id, only text and class.
        AccessibilityNodeInfo answer = button("Answer", null, true);
        AccessibilityNodeInfo hangUp = button("Hang up", null, true);
        AccessibilityNodeInfo speaker = button("Speaker", null, true);
        wechatCall(answer, hangUp, speaker);

        assertTrue(service.onGesture(4));
        assertTrue(service.onGesture(3));
        assertTrue(service.onGesture(1));
        for (AccessibilityNodeInfo node : new AccessibilityNodeInfo[] {answer, hangUp, speaker}) {
            assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(node).getPerformedActions());
        }
    }

    /**
     * The window-state event comes first, then the active window is cleared. The three gestures
     * must then return without throwing; their results are not checked.
     */
    @Test
    public void gesturesInAWechatCallWindowWithoutContentDoNotThrow() {
        wechatCall();
        ServiceHarness.showTree(service, null);

        service.onGesture(4);
        service.onGesture(3);
        service.onGesture(1);
    }

    @Test
    public void anUnclickableAnswerButtonIsTappedThroughTheBus() {
        // Not clickable, so no ACTION_CLICK is expected; the check is for a dispatched gesture
        // instead.
        AccessibilityNodeInfo answer = button("Answer", null, false);
        wechatCall(answer);
        Rect bounds = new Rect();
        answer.getBoundsInScreen(bounds);

        assertTrue(service.onGesture(4));
        // 200 ms lets the posted tap be dispatched.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        RectF start = new RectF();
        shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getPath().computeBounds(start, true);
        // For a tap the stroke's path bounds shrink to its start point. Every node spans x 0 to
        // 1080, so centerX is 540, and centerY is the node's top plus 50.
        assertEquals(bounds.centerX(), (int) start.left);
        assertEquals(bounds.centerY(), (int) start.top);
    }

    @Test
    public void speechPausesWhileARecordingUsesTheMicrophoneAndResumesAfter() {
        // The engine is readied by hand, as ServiceHarness.startEngine does, but without idling.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowAudioManager audio = shadowOf(service.getSystemService(AudioManager.class));

        // A voice-recognition recording from another package is reported as active, and the final
        // true has the shadow notify registered recording callbacks.
        audio.setActiveRecordingConfigurations(Collections.singletonList(
                audio.createActiveRecordingConfiguration(MediaRecorder.AudioSource.VOICE_RECOGNITION, 1, "com.example.voice")), true);
        ShadowLooper.idleMainLooper();
        service.announce("Held", 0, 0);
        assertNotEquals("Held", tts.getLastSpokenText());

        // Clearing the list and idling must let speech through again.
        audio.setActiveRecordingConfigurations(Collections.emptyList(), true);
        ShadowLooper.idleMainLooper();
        service.announce("Spoken", 0, 0);
        assertEquals("Spoken", tts.getLastSpokenText());
    }
}
