/*
 * Drives the screen reader's behaviour around phone calls. Call-state reports for SIM slots 0 and
 * 1 arrive through one shared callback. It records the state and number, sets the speech
 * controller's in-call flag, and for each state starts or tears down proximity handling and the
 * call screen overlay. A broadcast receiver feeds outgoing-call, screen on/off, headset and a
 * tpdistance broadcast into the same shared fields. Proximity readings then switch the
 * speakerphone and a touch-blocking overlay as the phone nears or leaves the face. Settings arrive
 * through setters, and release undoes what the constructor registered.
 */
package com.wellelor.screenreader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import app.accessibility.DeviceUtils;
import app.screenreader.BlackFrameLayout;
import app.screenreader.ConfigHolder;
import app.screenreader.PhoneCallUtils;
import app.screenreader.TouchBlockerOverlay;
import app.telephony2.SimStateListener;
import phonestate.PhoneStateFactory;
import phonestate.PhoneStateSource;
import phonestate.PhoneStateWrapper;
import tts.InCallLogger;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.ArrayList;

/**
 * Serves as the proximity SensorEventListener and as the dial panel's listener; both panelListener
 * and the BoyDialPanel built in the constructor point back to this object.
 */
public class CallScreenController implements SensorEventListener, BoyDialPanel.DialPanelListener {
    /**
     * Previous proximity reading, compared with minProximityValue to detect near/far changes. Idle
     * zeroes it when proximity is enabled, so the first far reading of the next call counts as a
     * change.
     */
    private float lastProximityValue;
    /**
     * Latest state from the call callback: starts as 0 (idle), then holds a TelephonyManager idle,
     * ringing or off-hook value, or -1 after release.
     */
    private int callState;
    /**
     * Maximum range of the proximity sensor, or 0 when the device has none; it caps
     * minProximityValue.
     */
    private float proximityMaxRange;
    private int speakerVolume;
    private boolean proximityEnabled;
    /**
     * Gates the tpdistance broadcast; it follows setProximityEnabled's argument even when
     * proximity is already in that state.
     */
    private boolean tpDistanceEnabled;
    private boolean suppressCallAlert;
    /**
     * Together with speakerRequestedByUser, makes idle and answered incoming calls call
     * updateSpeakerMode(false).
     */
    private boolean speakerRequested;
    /**
     * Exists only while proximity is enabled; it is shown on a near reading and hidden on far
     * readings, on idle, on screen on and when a headset is plugged.
     */
    private TouchBlockerOverlay proximityLock;
    private WindowManager.LayoutParams callViewParams;

    private SensorManager sensorManager = null;

    /**
     * State that came before the latest change; -1 until the first report. The callback leaves it
     * as is when a report repeats the value it already holds.
     */
    private int previousCallState = -1;

    /**
     * Far readings still to ignore on an outgoing call: 1 after NEW_OUTGOING_CALL, 0 after idle.
     */
    private int proximityCounter = 1;

    /**
     * Threshold between near and far: the largest reading seen so far, starting at 1. It only
     * grows, and never above proximityMaxRange once a higher reading arrives.
     */
    private float minProximityValue = 1.0f;
    /**
     * While true, the proximity sensor stays unregistered.
     */
    private boolean headsetPlugged = false;

    private int ringVolume;
    /**
     * Set by NEW_OUTGOING_CALL and cleared on ringing and idle; it makes an off-hook report call
     * onCallStarted.
     */
    private boolean outgoingCall;

    private boolean pendingFlag = false;

    public boolean stateFlag = false;

    public boolean speakerRequestedByUser = false;

    private WindowManager windowManager = null;

    public boolean debugFlag = false;

    private ArrayList<Object> pendingObjects = new ArrayList<>();
    private ArrayList<String> pendingStrings = new ArrayList<>();
    private int pendingCount = 0;
    private ScreenReaderService service;
    private AudioManager audioManager;
    private BlackFrameLayout blackFrameLayout;
    public ConfigHolder configHolder;
    private String deviceModel;
    private SimStateListener.TelephonyCallback callStateCallback;

    private SimStateListener slotOneMonitor;

    private SimStateListener slotTwoMonitor;

    BroadcastReceiver headsetReceiver;
    private long lastScreenOffTime = 0;

    private BoyDialPanel dialPanel;
    public String phoneNumber;
    private PhoneStateWrapper eventDispatcher;

    private SpeakInCallView callView;
    private BoyDialPanel.DialPanelListener panelListener;

    private volatile int sensorState = -1;

    /**
     * Only -1 lets resetCallView remove the call screen; any other mode leaves it for
     * hideCallScreen.
     */
    private int popupMode = 1;
    /**
     * True until the first ringing report of a call; idle sets it back.
     */
    private boolean firstCallState = true;

    /**
     * Subscription id from the first ringing report when telephonyInfo is available, else -1.
     */
    private int alertVolume = -1;
    private PhoneStateSource telephonyInfo;
    /**
     * Last announced caller text; it stops the second slot's repeat of the same ring from being
     * spoken again.
     */
    private String lastText = null;
    /**
     * Set right after addView and cleared after removeView, so the view is never added twice or
     * removed when absent.
     */
    private boolean callViewShown = false;
    private boolean paused;
    private boolean announceCaller;
    private boolean useInCallGesture;
    private boolean vibrate;
    private int keyMode;

    /**
     * Builds both listeners, then the services. The constructor registers the two slot listeners
     * and the broadcast receiver, so events can arrive once it returns, and release is needed to
     * undo them.
     */
    public CallScreenController(ScreenReaderService phoneApp) {
        this.callStateCallback = new SimStateListener.TelephonyCallback() {
            @Override
            public void onCallState(int state, final String number, int subscriptionId) {
                InCallLogger.e("InCallManager", "onCallStateChanged, state: %d.", state);

                // Worked example: idle (0), then ringing: previous is -1, so it takes 0. Then
                // off-hook: previous 0 differs from 2, so it takes 1, the ringing state checked
                // below. A repeated off-hook report from the other slot then sets previous to 2,
                // which skips the vibration and the speaker update.
                if ((CallScreenController.this.previousCallState == -1) || (CallScreenController.this.previousCallState != state)) {
                    CallScreenController.this.previousCallState = CallScreenController.this.callState;
                }
                CallScreenController.this.callState = state;
                CallScreenController.this.phoneNumber = number;
                // Every state but idle, ringing included, marks speech as in-call.
                CallScreenController.this.service.getSpeechController()
                        .setInCall(state != TelephonyManager.CALL_STATE_IDLE);

                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Idle tears everything down. Vibration goes off, the call screen is
                        // removed, and the outgoing flag and skip counter are cleared. With
                        // proximity on, the sensor also stops and the speakerphone comes back with
                        // the lock hidden.
                        CallScreenController.this.service.setVibrationEnabled(false);
                        CallScreenController.this.firstCallState = true;
                        CallScreenController.this.resetCallView();
                        CallScreenController.this.hideCallScreen();
                        CallScreenController.this.outgoingCall = false;
                        CallScreenController.this.proximityCounter = 0;
                        if (CallScreenController.this.proximityEnabled) {
                            if (CallScreenController.this.sensorManager != null) {
                                CallScreenController.this.sensorManager.unregisterListener(CallScreenController.this);
                            }
                            CallScreenController.this.lastProximityValue = 0.0F;
                            // callState is already idle here, so turnOnSpeaker returns early on
                            // the one model it excludes.
                            CallScreenController.this.turnOnSpeaker();
                            if (CallScreenController.this.proximityLock != null) {
                                CallScreenController.this.proximityLock.setShown(false);
                            }
                        }
                        if ((CallScreenController.this.speakerRequested) || (CallScreenController.this.speakerRequestedByUser)) {
                            CallScreenController.this.updateSpeakerMode(false);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        CallScreenController.this.service.restoreServiceFlags();
                        CallScreenController.this.outgoingCall = false;
                        // Stream 2 is AudioManager.STREAM_RING.
                        CallScreenController.this.ringVolume = CallScreenController.this.audioManager.getStreamVolume(2);

                        if (CallScreenController.this.proximityEnabled) {
                            // The sensor is registered only with no headset plugged; the headset
                            // receiver registers it later if one is removed mid-call.
                            if (!CallScreenController.this.headsetPlugged) {
                                if (CallScreenController.this.sensorManager == null) {
                                    CallScreenController.this.sensorManager = CallScreenController.this.createSensorManager();
                                }
                                CallScreenController.this.registerProximitySensor(CallScreenController.this.service);
                            }
                        }
                        // Both slots may report the same ring; only the first report sets
                        // alertVolume.
                        if (CallScreenController.this.firstCallState) {
                            if (CallScreenController.this.telephonyInfo.isAvailable()) {
                                CallScreenController.this.alertVolume = subscriptionId;
                            } else {
                                CallScreenController.this.alertVolume = -1;
                            }
                            CallScreenController.this.firstCallState = false;
                        }

                        CallScreenController.this.service.setVibrationEnabled(true);
                        // Call screen and announcement follow the vibration flag, so both happen
                        // with vibration already enabled.
                        CallScreenController.this.onRinging();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // resetCallView clears lastText; the screen itself stays up unless
                        // popupMode is -1.
                        CallScreenController.this.resetCallView();
                        // The in-call notice: a short vibration when a call gets through.
                        if (CallScreenController.this.vibrate && CallScreenController.this.previousCallState != TelephonyManager.CALL_STATE_OFFHOOK) {
                            ((Vibrator) CallScreenController.this.service.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
                        }
                        // An outgoing call reaches onCallStarted either from here or from the
                        // NEW_OUTGOING_CALL broadcast, whichever arrives second, since each path
                        // checks the other's flag. Repeated off-hook reports call it again.
                        if (CallScreenController.this.outgoingCall) {
                            CallScreenController.this.onCallStarted();
                        }
                        // Following the previousCallState trace, this runs only when a ringing
                        // call is answered.
                        if ((CallScreenController.this.previousCallState == TelephonyManager.CALL_STATE_RINGING) &&
                                ((CallScreenController.this.speakerRequested) || (CallScreenController.this.speakerRequestedByUser))) {
                            CallScreenController.this.updateSpeakerMode(false);
                        }

                        CallScreenController.this.service.setVibrationEnabled(true);
                        break;
                }
            }

            @Override
            public void onSignalStrength(SignalStrength signalStrength, int level) {
            }
        };

        // Handles the five actions added in registerHeadsetReceiver; a null intent is ignored.
        this.headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                if (i == null) {
                    return;
                }

                String action = i.getAction();

                if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
                    CallScreenController.this.outgoingCall = true;
                    // One far reading will be skipped in onSensorChanged before the speakerphone
                    // can switch on.
                    CallScreenController.this.proximityCounter = 1;
                    if (CallScreenController.this.callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        CallScreenController.this.onCallStarted();
                    }
                } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                    // Screen on turns the speakerphone on and hides the lock, and screen off does
                    // the reverse. Both happen only during a call with proximity enabled.
                    if ((CallScreenController.this.callState != TelephonyManager.CALL_STATE_IDLE)
                            && (CallScreenController.this.proximityEnabled)) {
                        CallScreenController.this.turnOnSpeaker();
                    }
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    if ((CallScreenController.this.callState != TelephonyManager.CALL_STATE_IDLE)
                            && (CallScreenController.this.proximityEnabled)) {
                        CallScreenController.this.turnOffSpeaker();
                    }
                } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    if (i.hasExtra("state")) {
                        // A state of 0 means unplugged, and the sensor is registered again if a
                        // call is in progress. Any other value unregisters it and hides the lock.
                        // A broadcast without the extra changes nothing.
                        if (i.getIntExtra("state", 0) == 0) {
                            CallScreenController.this.headsetPlugged = false;
                            if ((CallScreenController.this.callState != TelephonyManager.CALL_STATE_IDLE)
                                    && (CallScreenController.this.proximityEnabled)) {
                                if (CallScreenController.this.sensorManager == null) {
                                    CallScreenController.this.sensorManager = CallScreenController.this.createSensorManager();
                                }
                                CallScreenController.this.registerProximitySensor(CallScreenController.this.service);
                            }
                        } else {
                            CallScreenController.this.headsetPlugged = true;
                            if (CallScreenController.this.sensorManager != null) {
                                CallScreenController.this.sensorManager.unregisterListener(CallScreenController.this);
                            }
                            if (CallScreenController.this.proximityLock != null) {
                                CallScreenController.this.proximityLock.setShown(false);
                            }
                        }
                    }
                } else if ("com.android.intent.action.tpdistance"
                        .equals(action)) {
                    // A wakeup value of "true" acts like a far reading and "false" like a near
                    // one. Other values are ignored, and so is the whole broadcast unless
                    // tpDistanceEnabled. The call state is not checked.
                    if (!CallScreenController.this.tpDistanceEnabled) {
                        return;
                    }
                    String value = i.getStringExtra("wakeup");
                    if ("true".equals(value)) {
                        CallScreenController.this.turnOnSpeaker();
                    } else if ("false".equals(value)) {
                        CallScreenController.this.turnOffSpeaker();
                    }
                }
            }
        };

        this.service = phoneApp;
        this.panelListener = this;
        this.dialPanel = new BoyDialPanel(this.service, this);
        this.blackFrameLayout = new BlackFrameLayout(this.service);
        // Read once here for ringVolume; turnOnSpeaker fetches its own AudioManager.
        this.audioManager = ((AudioManager) this.service.getSystemService("audio"));
        this.ringVolume = this.audioManager.getStreamVolume(2);
        this.eventDispatcher = new PhoneStateWrapper(this.service);
        // Both slot listeners share callStateCallback, so duplicate reports for one call are
        // expected; previousCallState and lastText absorb them. Mask 32 is passed here, and
        // release passes 0.
        this.slotOneMonitor = new SimStateListener(this.service, this.callStateCallback, 0);
        this.eventDispatcher.listen(this.slotOneMonitor, 32, 0);
        this.slotTwoMonitor = new SimStateListener(this.service, this.callStateCallback, 1);
        this.eventDispatcher.listen(this.slotTwoMonitor, 32, 1);
        // Lower-cased for the model check in turnOnSpeaker; a null model becomes empty.
        String model = Build.MODEL;
        if (model == null) {
            this.deviceModel = "";
        } else {
            this.deviceModel = model.toLowerCase();
        }
        this.telephonyInfo = PhoneStateFactory.create(this.service);
        initSoundPlayer();

        registerHeadsetReceiver();
    }

    /**
     * Near reading: the speakerphone is turned off if it is on, and the touch-blocking lock is
     * shown.
     */
    private void turnOffSpeaker() {
        if ((this.audioManager.isSpeakerphoneOn()))
            this.audioManager.setSpeakerphoneOn(false);
        if (this.proximityLock != null) {
            this.proximityLock.setShown(true);
        }
    }

    /**
     * Far reading: hides the lock and turns the speakerphone on if it is off. On idle, one
     * lower-cased model returns before doing either. speakerVolume takes the voice-call stream (0)
     * volume even when the speakerphone is already on. Exceptions from the audio calls are
     * printed, not thrown.
     */
    private void turnOnSpeaker() {
        if (this.callState == TelephonyManager.CALL_STATE_IDLE) {
            if (this.deviceModel.equals("zte v956"))
                return;
        }
        try {
            if (this.proximityLock != null) {
                this.proximityLock.setShown(false);
            }
            AudioManager am = (AudioManager) this.service.getSystemService("audio");
            this.speakerVolume = am.getStreamVolume(0);
            if ((am.isSpeakerphoneOn()))
                return;
            am.setSpeakerphoneOn(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("com.android.intent.action.tpdistance");

        // With a null handler, onReceive runs on the main thread.
        this.service.registerReceiver(this.headsetReceiver, filter, null, null);
    }

    /**
     * Type 8 is Sensor.TYPE_PROXIMITY and delay 0 is SENSOR_DELAY_FASTEST. proximityMaxRange is
     * set before registering, so the first reading is already capped. sensorManager must be
     * non-null, and each caller creates it first.
     */
    private boolean registerProximitySensor(Context context) {
        Sensor sensor = this.sensorManager.getDefaultSensor(8);

        if (sensor != null) {
            this.proximityMaxRange = sensor.getMaximumRange();
        } else {
            this.proximityMaxRange = 0.0f;
        }
        boolean result = this.sensorManager.registerListener(this, sensor, 0);

        return result;
    }

    private void showCallView(boolean show) {
        if (show) {
            // Returns while already shown. A fresh delegate is set each time the view is shown
            // again after hiding.
            if (this.callViewShown) {
                return;
            }
            if (this.callView == null) {
                this.callView = new SpeakInCallView(this.service, this);
            }
            // Swallows window-state-changed events from the overlay, clearing their text in one
            // path and not sending them in the other, so the overlay's own appearance is not
            // reported as a window change.
            this.callView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                        event.getText().clear();
                    } else {
                        super.onInitializeAccessibilityEvent(host, event);
                    }
                }

                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                        return;
                    }
                    super.sendAccessibilityEvent(host, eventType);
                }
            });

            if (this.windowManager == null) {
                this.windowManager = ((WindowManager) this.service.getSystemService("window"));
            }
            // Params are built once and reused; x and y come from the view's position when they
            // are first built. The height is half the display, so 2400 pixels gives 1200.
            if (this.callViewParams == null) {
                this.callViewParams = new WindowManager.LayoutParams();
                this.callViewParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                this.callViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                this.callViewParams.gravity = Gravity.TOP | Gravity.LEFT;
                this.callViewParams.x = ((int) this.callView.getX());
                this.callViewParams.y = ((int) this.callView.getY());

                this.callViewParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                this.callViewParams.height = getScreenHeight(this.service) / 2;
                this.callViewParams.format = PixelFormat.RGBA_8888;
                this.callViewParams.alpha = 50.0f;
            }

            // callViewShown becomes true only when the view was handed to the window manager.
            if (this.windowManager != null) {
                this.windowManager.addView(this.callView, this.callViewParams);
                this.callViewShown = true;
            }
        } else if ((this.windowManager != null) && (this.callView != null)) {
            this.windowManager.removeView(this.callView);
            this.callViewShown = false;
        }
    }

    public void disableProximityLock() {
        if (this.proximityLock != null) {
            this.proximityLock.setShown(false);
        }
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Prefers this object's callState. When that is idle, it asks telephonyInfo for slot 0, then
     * slot 1, and returns the first non-idle state. Example: slot 0 idle and slot 1 ringing gives
     * ringing. After release, callState is -1 and is returned as is.
     */
    public int getActiveCallState() {
        int state = this.callState;
        if (this.callState == TelephonyManager.CALL_STATE_IDLE) {
            state = this.telephonyInfo.getCallState(0);
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                state = this.telephonyInfo.getCallState(1);
            }
        }
        return state;
    }

    /**
     * Registers the sensor under the same conditions as ringing. Then, unless suppressCallAlert is
     * set or the DeviceUtils check on the service returns true, it asks PhoneCallUtils to open the
     * in-call screen.
     */
    public void onCallStarted() {
        if ((this.proximityEnabled) && (!this.headsetPlugged)) {
            if (this.sensorManager == null) {
                this.sensorManager = createSensorManager();
            }
            registerProximitySensor(this.service);
        }
        if (!this.suppressCallAlert) {
            if (!DeviceUtils.isMiuiCloudServiceInstalled(this.service)) {
                PhoneCallUtils.openInCallScreen(this.service);
            }
        }
    }

    /**
     * Builds a new ConfigHolder on each call, replacing the public field.
     */
    public void initSoundPlayer() {
        this.configHolder = new ConfigHolder(this.service);
        this.configHolder.setXOffset(R.style.popup_in_out);
        this.configHolder.setYOffset(400);
        this.configHolder.setAlpha(400);
    }

    /**
     * False whenever proximity is disabled, since the lock exists only while it is enabled.
     */
    public boolean isProximityLocked() {
        if (this.proximityLock != null) {
            return this.proximityLock.isShown();
        }
        return false;
    }

    /**
     * Asks telephonyInfo directly and ignores callState; 0 is CALL_STATE_IDLE, and both slots must
     * report it.
     */
    public boolean isPhoneIdle() {
        if (this.telephonyInfo.getCallState(0) != 0) {
            return false;
        }
        if (this.telephonyInfo.getCallState(1) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Undoes the constructor: unregisters the receiver, stops both slot listeners with mask 0,
     * disables proximity and hides the call screen. Call it at most once, since unregisterReceiver
     * throws IllegalArgumentException for a receiver that is no longer registered.
     */
    public void release() {
        this.service.unregisterReceiver(this.headsetReceiver);
        this.eventDispatcher.listen(this.slotOneMonitor, 0, 0);
        this.eventDispatcher.listen(this.slotTwoMonitor, 0, 1);

        setProximityEnabled(false);

        this.callState = -1;

        // A shown call screen is taken off the window manager, or its window would leak.
        hideCallScreen();
        if (this.callView != null) {
            this.callView = null;
        }
    }

    /**
     * Runs on idle and off-hook. Clearing lastText lets the next ring be announced even if the
     * caller text is unchanged.
     */
    public void resetCallView() {
        if ((this.popupMode == -1) &&
                (this.callViewShown)) {
            showCallView(false);
        }
        updateState(false);
        this.lastText = null;
    }

    /**
     * Enabling creates the lock and, if a call is in progress with no headset, starts the sensor
     * at once; otherwise the ringing or outgoing path starts it later. Disabling stops the sensor,
     * then hides and drops the lock. tpDistanceEnabled follows the argument before the early
     * return.
     */
    public void setProximityEnabled(boolean enabled) {
        if (enabled) {
            this.tpDistanceEnabled = enabled;
            if (isProximityEnabled()) {
                return;
            }
            if (this.proximityLock == null) {
                this.proximityLock = new TouchBlockerOverlay(this.service);
            }

            this.proximityEnabled = true;
            if ((this.callState != TelephonyManager.CALL_STATE_IDLE) && (!this.headsetPlugged)) {
                if (this.sensorManager == null) {
                    this.sensorManager = createSensorManager();
                }
                registerProximitySensor(this.service);
            }
        } else {
            this.tpDistanceEnabled = false;
            if (!isProximityEnabled()) {
                return;
            }

            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this);
            }

            // Not null here: proximityEnabled only becomes true after the lock was created.
            this.proximityLock.setShown(false);

            this.proximityLock = null;
            this.proximityEnabled = false;
        }
    }

    /**
     * Worked example with a maximum range of 5. A reading of 5 raises the threshold from 1 to 5; 5
     * is not below 5, so it is far, and after a 0 it turns the speakerphone on unless an outgoing
     * call's first far reading is being skipped. A following 0 is near after far, so the
     * speakerphone goes off and the lock shows. A reading of 8 sets the threshold to 5.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Track the largest "far" reading, capped at the sensor's maximum range
        if ((event.values[0] > this.minProximityValue) && (event.values[0] <= this.proximityMaxRange)) {
            this.minProximityValue = event.values[0];
        } else if ((event.values[0] > this.minProximityValue) && (event.values[0] > this.proximityMaxRange)) {
            this.minProximityValue = this.proximityMaxRange;
        }
        // While ringing, the threshold still learns, but nothing switches and lastProximityValue
        // keeps its old value.
        if (this.callState == TelephonyManager.CALL_STATE_RINGING) {
            return;
        }
        // Only changes act: near after near, or far after far, does nothing.
        if (event.values[0] < this.minProximityValue) {
            if (this.lastProximityValue >= this.minProximityValue) {
                turnOffSpeaker();
            }
        } else {
            // On an outgoing call the first "far" readings are consumed without turning the speaker on
            if ((this.outgoingCall) && (this.proximityCounter > 0)) {
                this.proximityCounter--;
                if (this.proximityLock != null) {
                    this.proximityLock.setShown(false);
                }
            } else if (this.lastProximityValue < this.minProximityValue) {
                turnOnSpeaker();
            }
        }

        this.lastProximityValue = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Called before each registration wherever sensorManager is still null.
     */
    private SensorManager createSensorManager() {
        return (SensorManager) this.service.getSystemService("sensor");
    }

    public boolean isProximityEnabled() {
        return this.proximityEnabled;
    }

    public void setSuppressCallAlert(boolean suppress) {
        this.suppressCallAlert = suppress;
    }

    public void setSpeakerRequested(boolean requested) {
        this.speakerRequested = requested;
    }

    public void setPendingFlag(boolean flag) {
        this.pendingFlag = flag;
    }

    public void updateState(boolean bFocus) {
    }

    /**
     * A mode of -1 lets resetCallView take the call screen down.
     */
    public void setPopupMode(int mode) {
        this.popupMode = mode;
    }

    /**
     * Re-reads the call state (as getActiveCallState does) and hides a call screen its call has
     * left; true unless a call is off the hook, the time the screen reader may hold back speech.
     */
    public boolean checkCallState() {
        int state;
        try {
            state = getActiveCallState();
        } catch (SecurityException e) {
            // Created by a gesture before READ_PHONE_STATE was granted: no call can be seen.
            state = TelephonyManager.CALL_STATE_IDLE;
        }
        // A state of -1 after release is neither idle nor off-hook, so the screen is not hidden
        // here and true is returned.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            hideCallScreen();
        }
        return state != TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /** Whether the call screen is up; it then speaks for the call. */
    public boolean isInCall() {
        return this.callViewShown;
    }

    /**
     * Does nothing when the screen is down, so any path may call it.
     */
    public void hideCallScreen() {
        if (this.callViewShown) {
            showCallView(false);
        }
    }

    /**
     * A ringing call: with in-call gestures on, the call screen comes up; the caller is announced
     * when set, once per call although both slot listeners report the ring.
     */
    private void onRinging() {
        // While paused, this ring gets neither the call screen nor an announcement, and lastText
        // stays unchanged.
        if (this.paused) {
            return;
        }
        if (this.useInCallGesture) {
            showCallView(true);
            // Redraws the view, which may already be up from the other slot's report.
            this.callView.invalidate();
        }
        String text = getCallText();
        // resetCallView clears lastText on idle and off-hook, so each new call is announced once.
        if (this.announceCaller && !text.equals(this.lastText)) {
            this.lastText = text;
            this.service.announce(text, 0, 0);
        }
    }

    /** What the call screen shows and speaks; key mode 1 reads the number digit by digit. */
    public String getCallText() {
        String number = this.phoneNumber;
        if (TextUtils.isEmpty(number)) {
            number = this.service.getString(R.string.unknown_caller);
        } else if (this.keyMode == 1) {
            // A space goes between each pair of adjacent digits: 5551234 becomes 5 5 5 1 2 3 4,
            // and +12 becomes +1 2.
            number = number.replaceAll("(?<=\\d)(?=\\d)", " ");
        }
        // A null or empty number has already become the unknown_caller string here.
        return this.service.getString(R.string.incoming_call_from, number);
    }

    /** Speaks the call screen's text again, as a touch on it asks. */
    public void speakCallText() {
        this.service.announce(getCallText(), 0, 0);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAnnounceCaller(boolean announceCaller) {
        this.announceCaller = announceCaller;
    }

    public void setUseInCallGesture(boolean useInCallGesture) {
        this.useInCallGesture = useInCallGesture;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setKeyMode(int keyMode) {
        this.keyMode = keyMode;
    }

    public void updateSpeakerMode(boolean releasePending) {
    }

    @Override
    public void onDialKey(int keyIndex) {
    }
}
