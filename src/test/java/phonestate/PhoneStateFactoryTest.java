/*
 * Tests how PhoneStateFactory chooses a phone-state monitor from the READ_PHONE_STATE permission,
 * the hardware string, the telephony feature and the device model, and how call states reach
 * SimStateListener instances. Every test changes ShadowBuild, permissions or subscriptions first
 * and only then creates the monitor or PhoneStateWrapper, because the choice is made at creation.
 * The shared callback turns each call state into a line in calls. Tests then compare that list
 * with the states and slots they expect.
 */
package phonestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.telephony.GeminiLessPhoneMonitor;
import app.telephony.SafePhoneMonitor;
import app.telephony.SingleSubscription;
import app.telephony.SubscriptionExtraPhoneMonitor;
import app.telephony2.SimStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateFactoryTest {
    private Application app;
    /**
     * Each reported call state is added as "state number slot n", so a whole test's calls can be
     * compared with one string such as "[1 555 slot 1]".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * One callback serves every listener in a test, so the slot in each recorded line is the only
     * way to tell which listener fired; signal strength reports are ignored so they never enter
     * calls.
     */
    private final SimStateListener.TelephonyCallback callback = new SimStateListener.TelephonyCallback() {
        @Override
        public void onSignalStrength(SignalStrength signalStrength, int slot) {
        }

        @Override
        public void onCallState(int callState, String phoneNumber, int slot) {
            calls.add(callState + " " + phoneNumber + " slot " + slot);
        }
    };

    @Before
    public void setUp() {
        // Every test starts from manufacturer "acme" and hardware "qcom"; the factory's choice
        // then depends only on what the test changes after this.
        app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setHardware("qcom");
    }

    private void grant() {
        // Without this grant the factory returns DefaultPhoneState whatever the model, as the
        // first assertion of factoryNeedsThePermissionThenPicksByModel shows.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    private PhoneStateSource createFor(String model) {
        // The model must be set before create because the factory reads it while choosing; calling
        // createFor twice with different models gives two independent choices.
        ShadowBuild.setModel(model);
        return PhoneStateFactory.create(app);
    }

    /** An MTK chipset with SIMs of subscription 3 in slot 0 and 7 in slot 1. */
    private void mtkDualSim() {
        grant();
        // Hardware "mt6735" replaces the "qcom" set in setUp, so the factory takes the path for
        // this chipset.
        ShadowBuild.setModel("x1");
        ShadowBuild.setHardware("mt6735");
        // Two active subscriptions are set: id 3 in slot 0 and id 7 in slot 1. Broadcasts name a
        // subscription id, and the monitor must map that id to a slot.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
    }

    private void sendPhoneState(String state, int subscription) {
        // The broadcast carries the state name, the incoming number "555" and a subscription id,
        // as the receivers under test read them.
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra("state", state);
        intent.putExtra("incoming_number", "555");
        intent.putExtra("subscription", subscription);
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the test
        // asserts; without it calls would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingBroadcastReachesTheListenerOfItsSlot() {
        mtkDualSim();
        PhoneStateWrapper wrapper = new PhoneStateWrapper(app);
        // One listener is registered per slot, both with 32 as the events argument and the slot as
        // the last argument, so the test can see which one a broadcast reaches.
        wrapper.listen(new SimStateListener(app, callback, 0), 32, 0);
        wrapper.listen(new SimStateListener(app, callback, 1), 32, 1);
        // Subscription 7 maps to slot 1, so only the slot 1 listener records a call: "RINGING"
        // arrives as call state 1 with number "555".
        sendPhoneState("RINGING", 7);
        assertEquals("[1 555 slot 1]", calls.toString());
    }

    @Test
    public void broadcastOfAnUnknownSubscriptionReachesNoListener() {
        mtkDualSim();
        PhoneStateSource monitor = PhoneStateFactory.create(app);
        // With MTK hardware and two subscriptions the factory returns GeminiLessPhoneMonitor.
        assertTrue(monitor instanceof GeminiLessPhoneMonitor);
        monitor.listen(new SimStateListener(app, callback, 0), 32, 0);
        // Subscription 9 belongs to neither active SIM, so no slot matches and nothing is
        // recorded, even though a listener exists for slot 0.
        sendPhoneState("RINGING", 9);
        assertEquals("[]", calls.toString());
    }

    @Test
    public void factoryNeedsThePermissionThenPicksByModel() {
        // Before the grant the result is DefaultPhoneState even for a model that otherwise maps to
        // SingleSubscription.
        assertTrue(createFor("kiw-al10") instanceof DefaultPhoneState);
        grant();
        assertTrue(createFor("kiw-al10") instanceof SingleSubscription);
        // An exact model is matched before the "al00" fragment that would give SafePhoneMonitor.
        assertTrue(createFor("ATH-AL00") instanceof SubscriptionExtraPhoneMonitor);
        // A model with no exact match but ending in "ul00" gives SafePhoneMonitor.
        assertTrue(createFor("xyz-ul00") instanceof SafePhoneMonitor);
    }

    @Test
    public void hisiliconWithoutTelephonyFallsBackToTheDefault() {
        grant();
        // Hardware "k3v2oem1" selects a path whose result also depends on the telephony feature.
        ShadowBuild.setHardware("k3v2oem1");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // Without FEATURE_TELEPHONY the factory falls back to DefaultPhoneState even with the
        // permission granted.
        assertTrue(createFor("mediapad") instanceof DefaultPhoneState);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The same model and hardware with telephony present give SingleSubscription, so the
        // feature flag alone decides between the two.
        assertTrue(createFor("mediapad") instanceof SingleSubscription);
    }

    @Test
    public void singleSubscriptionReportsItsCallsOnSlotZero() {
        grant();
        // Model "kiw-tl00h" leads the wrapper to the single-subscription monitor.
        ShadowBuild.setModel("kiw-tl00h");
        PhoneStateWrapper wrapper = new PhoneStateWrapper(app);
        // The listener is registered for slot 1, yet the expected output below reports slot 0 for
        // every call.
        wrapper.listen(new SimStateListener(app, callback, 1), 32, 1);
        // Changing the shadow's call state to ringing with number "555" makes the registered
        // listener receive call state 1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        // Registration reports the idle state first, as the platform does.
        assertEquals("[0 null slot 0, 1 555 slot 0]", calls.toString());
    }
}
