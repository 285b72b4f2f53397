/*
 * Runs the screen reader as an Android accessibility service and wires its speech, feedback,
 * cursor, gesture and key components together. onCreate loads both preference stores, builds the
 * components and registers them as event handlers with the EventDispatcher; onServiceConnected
 * then writes the AccessibilityServiceInfo and registers receivers through setupServiceInfo.
 * Accessibility events pass filterEvent and shouldDropEvent before the dispatcher fans them out,
 * key events walk the ordered keyHandlers list, and gestures go to the tutorial, the in-call
 * handler, search mode or the GestureDispatcher in turn. serviceState and the suspended flag gate
 * all of this, and suspendWithNotification and resumeFeedback switch between running and
 * suspended, adding or removing receivers and a resume notification. Synthetic taps and swipes
 * switch touch exploration off, dispatch a gesture 200 ms later and switch it back on in the
 * gesture result callback.
 */
package com.wellelor.screenreader_huawei;

import android.Manifest;
import android.accessibilityservice.AccessibilityGestureEvent;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.accessibility.compositor.Compositor;
import com.wellelor.accessibility.compositor.GlobalVariables;
import com.wellelor.accessibility.compositor.KeyboardEchoController;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.utils.ScreenUtils;
import com.wellelor.screenreader.BatteryMonitor;
import com.wellelor.screenreader.RingerModeAndScreenMonitor;
import com.wellelor.screenreader.SideTapManager;
import com.wellelor.screenreader.TelevisionDPadManager;
import com.wellelor.screenreader.VoiceActionMonitor;
import com.wellelor.screenreader.VolumeMonitor;
import com.wellelor.screenreader.activity.PermissionActivity;
import com.wellelor.screenreader.activity.ScreenReaderSettingsActivity;
import com.wellelor.screenreader.labeling.LabelManager;
import com.wellelor.screenreader.labeling.PackageRemovalReceiver;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialCategoryActivity;
import com.wellelor.screenreader.tutorial.AccessibilityTutorialGestureActivity;
import com.wellelor.screenreader.utils.CallScreenController;
import com.huawei.accessibility.telrozo.interfaces.AiAbilityCenter;
import com.huawei.accessibility.telrozo.interfaces.IHiAiConnectCallback;

import ai.AiSettings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import controller.CursorActionController;
import controller.CursorControllerImpl;
import controller.DimScreenController;
import controller.DimScreenControllerImpl;
import controller.FeedbackControllerImpl;
import app.gesture.FullScreenReadController;
import controller.GestureDispatcher;
import app.gesture.InCallGesture;
import controller.TvDpadController;
import core.Analytics;
import core.AnalyticsImpl;
import app.accessibility.LockKeyHandler;
import app.accessibility.SearchModeController;
import core.DebugFlags;
import app.accessibility.DeviceUtils;
import app.accessibility.TextSelectionTracker;
import app.accessibility.ScreenKeyHandler;
import app.accessibility.OrientationMonitor;
import app.accessibility.ReportManager;
import app.accessibility.HuaweiAiManager;
import core.SettingsWatcher;
import app.accessibility.ShakeDetector;
import cursor.CursorController;
import cursor.CursorGranularity;
import cursor.FocusCursor;
import cursor.SpeechEventQueue;
import event.ActionEvent;
import event.ServiceEvent;
import event.StateEvent;
import app.rotor.ZenleRia;
import tts.AccessibilityFocusFinder;
import app.function.FunctionLoader;
import app.function.RotorFunction;
import guide.TutorialController;
import app.screenreader.EmojiSupport;
import app.screenreader.SpeakPasswordSetting;
import app.screenreader.ThemeUtils;
import app.hotkeys.HotkeyManager;
import keyshortcut.ShortcutKeyProcessor;
import menu.EditTextHandler;
import menu.LinkMenu;
import menu.NodeActionMenu;
import processor.ContinuousReadingProcessor;
import processor.EventDispatcher;
import accessibility.focus.DelayedGestureProcessor;
import accessibility.focus.RecentFlags;
import accessibility.focus.FocusRelocator;
import accessibility.focus.HuaweiAiProcessor;
import accessibility.focus.PronunciationDictionary;
import processor.KeyboardEchoProcessor;
import accessibility.focus.NavigationBarProcessor;
import accessibility.focus.PermissionAllowProcessor;
import processor.SpeechEventProcessor;
import accessibility.focus.FocusEventProcessor;
import accessibility.focus.FocusProcessor;
import accessibility.focus.HintProcessor;
import processor.WindowsDelegate;
import ringer.RingerController;
import app.settings.PreferenceSettings;
import app.settings.StorageContextHelper;
import speech.FeedbackController;
import speech.Speaker;
import speech.SpeechController;
import speech.SpeechSettings;
import tts.AccessibilityEventHandler;
import util.AppLog;
import tts.DefaultPrefsProvider;
import tts.DeviceFlags;
import tts.EventHandler;
import tts.EventTextUtil;
import tts.FocusStateChecker;
import util.InputHistory;
import util.KeyEventInterceptor;
import util.KeyHandler;
import tts.Logger;
import tts.NodeActions;
import tts.NodeRoles;
import util.NodeTypes;
import tts.NodeUtils;
import tts.SdkCheck;
import tts.HeadphoneMonitor;
import tts.SegmentedTtsSpeaker;
import util.ServiceStateListener;
import tts.TtsConfig;
import util.WindowList;
import viewer.FocusNodeViewer;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 宝译阅屏的核心无障碍服务。
 * 继承 AccessibilityService，负责接收无障碍事件、处理手势和按键事件，
 * 并管理语音合成、反馈、焦点管理等核心功能。
 */
public class ScreenReaderService extends AccessibilityService
        implements Speaker.SpeakerListener, KeyEventInterceptor.KeyListener,
        RingerModeAndScreenMonitor.ScreenChangedListener,
        Compositor.CompositorListener,
        Thread.UncaughtExceptionHandler {

    private static final String TAG = "ScreenReaderService";

    /**
     * The one live service, set in onCreate and cleared in onDestroy; the static getInstance,
     * getServiceState and isServiceActive read it, so with no instance they report null, 0 and
     * false.
     */
    private static ScreenReaderService instance;
    private static final int longPressDelay = ViewConfiguration.getLongPressTimeout() * 2;
    /**
     * The only message id mainHandler acts on; onScreenStateChanged sends it one second after
     * writing saved service flags back, so the touch exploration flag is requested again once the
     * screen is on.
     */
    private static int MSG_ENABLE_TOUCH_EXPLORATION = 1001;
    private static int MSG_RESERVED = 1002;

    /**
     * Built and registered as a receiver in initComponents and unregistered only in
     * shutdownComponents, so it keeps reporting screen changes to onScreenStateChanged while
     * speech is suspended; getRingerModeAndScreenMonitor throws while it is null.
     */
    private RingerModeAndScreenMonitor ringerModeAndScreenMonitor;
    /**
     * Created near the end of initComponents; performTouchAction falls back to its adjustVolume,
     * onKeyNotHandled calls its cancelPending, and shutdownComponents releases it.
     */
    private ShortcutKeyProcessor shortcutProcessor;
    private VolumeMonitor volumeMonitor;               // 音量变化监听器
    private BatteryMonitor batteryMonitor;             // 电量变化监听器
    private DimScreenController dimScreenController;   // 屏幕熄灭（黑屏模式）控制器
    private TvDpadController tvDpadController;
    private TelevisionDPadManager televisionDPadManager;  // TV 遥控器方向键处理器
    private PackageRemovalReceiver packageRemovalReceiver; // 包卸载广播监听
    private Analytics analytics;                       // 使用数据统计分析
    /**
     * Handed to the GestureDispatcher in initComponents; no method of this class calls it
     * directly.
     */
    private CursorActionController cursorActionController;
    /**
     * The last stop for gestures in onGesture and the target of performCustomGestureAction
     * broadcasts; both callers wrap the call in an EventHandler callback that is closed with
     * onHandlerDone.
     */
    private app.gesture.GestureDispatcher gestureHandler;
    /**
     * Exists only while userSettings.incallGesture equals 2; onGesture offers it each gesture
     * before the search mode and the dispatcher, and onAccessibilityEvent feeds it every event
     * that matches its mask.
     */
    private InCallGesture inCallGestureHandler;        // 通话中手势处理器
    /**
     * At most one dialog is kept; its dismiss listener sets this back to null so the next request
     * builds a fresh one.
     */
    private AlertDialog suspendDialog;
    /**
     * The default preference store from DefaultPrefsProvider, holding the suspended flag, resume
     * mode, speech rate, pitch and the one-time permission and tutorial flags; most other settings
     * are read from boyhoodPrefs.
     */
    private SharedPreferences prefs;
    /**
     * The handler that was installed before onCreate replaced it; uncaughtException hands every
     * crash on to it after its own cleanup.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Snapshot of the cursor node and its state: saveFocusedNode fills it, resetFocusedNodeDelayed
     * and showLinksMenu read it, and handleUriCommand passes its node to synchronous rotor
     * functions. It is also registered as an event handler in initComponents.
     */
    private TextSelectionTracker focusStore = new TextSelectionTracker();
    /**
     * Written by initSpeechSettings and returned by getSpeechSettings in place of the live
     * settings until clearPendingSpeechSettings runs after a URI command.
     */
    private SpeechSettings pendingSpeechSettings;      // 待生效的语音设置
    /**
     * Starts true and no code in this class changes it; it gates the touch exploration request in
     * setupServiceInfo, clearing that request on suspend, and the first-run tutorial.
     */
    private boolean explorePreferenceEnabled = true;
    /**
     * Set by applyPreferences from pref_resume_baoyireading_key, with the screen-on value as
     * default; compared against the resume_screen_* strings to decide whether screen-on, unlocking
     * or only a manual action resumes suspended speech.
     */
    private String resumeMode;
    /**
     * Marks cachedRootNode as outdated; setEventFocusPending(true) sets it on window and content
     * changes, and getRootInActiveWindow refetches the root and clears it.
     */
    private boolean rootNodeStale = true;
    private AccessibilityNodeInfo cachedRootNode;
    /** 当前获得无障碍焦点的节点 */
    private AccessibilityNodeInfoCompat windowSourceNode;
    /**
     * Found lazily by getLastFocusNode and recycled when setEventFocusPending(true) marks the
     * screen as changed.
     */
    private AccessibilityNodeInfoCompat lastFocusNode;
    /**
     * Created in onCreate before initComponents, since every addHandler and removeHandler call
     * forwards to it.
     */
    private EventDispatcher eventDispatcher;
    private boolean deferredResume;                    // 服务未激活时延迟恢复的标记
    /**
     * Also a key handler in keyHandlers; suspendWithNotification clears it so queued speech does
     * not survive a suspension.
     */
    private final SpeechEventQueue speechQueue = new SpeechEventQueue();
    /**
     * Both an event handler and the first entry of keyHandlers, because initComponents inserts it
     * at index 0 after other key handlers were added.
     */
    private HintProcessor windowEventProcessor;
    private WindowsDelegate windowsDelegate;
    /**
     * Created in onCreate only when magnification is supported; setupServiceInfo adds it to the
     * magnification controller and suspendService removes it.
     */
    private AccessibilityService.MagnificationController.OnMagnificationChangedListener magnificationListener;
    /**
     * One waiter for the life of the service; onUnbind hands it to the compositor and waits on its
     * monitor for the closing announcement.
     */
    private final UnbindWaiter unbindWaiter = new UnbindWaiter();
    private SpeakPasswordSetting speakPasswordController;
    /**
     * 0 before connection and after destroy, 1 while running, 2 while suspended; setServiceState
     * is its only writer and notifies stateListeners of each change.
     */
    private int serviceState;
    private HeadphoneMonitor passwordObserver;
    /**
     * The device storage context from StorageContextHelper; boyhoodPrefs and every
     * PreferenceSettings.load in the listener read from it.
     */
    private Context boyhoodContext;
    private SpeechController speechController;
    public PreferenceSettings userSettings;            // 应用级用户偏好设置缓存
    private FeedbackControllerImpl feedbackController;
    private SharedPreferences boyhoodPrefs;            // boyhood_setting.xml
    private RingerController ringerController;
    /**
     * Registered in initBoyhoodPreferences and removed in onDestroy, so boyhood settings keep
     * applying while speech is suspended.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener boyhoodPrefsListener;
    private GlobalVariables globalVariables;
    private KeyboardEchoController keyboardEchoController;
    private Compositor compositor;
    private boolean screenOn = true;
    private boolean resumeOnScreenOn = true;           // 亮屏时是否恢复朗读
    /**
     * Created lazily by initInCallManager, five seconds after connection, or by the first gesture
     * in onGesture; while it reports a call, shouldDropEvent drops every accessibility event.
     */
    public CallScreenController inCallManager;
    private FullScreenReadController fullScreenReadController;
    private NavigationBarProcessor upToExecuteController;  // 上划执行组件
    private InputHistory inputHistory;
    private SettingsWatcher settingsWatcher;
    private FocusCursor focusCursor;
    /**
     * -1 means nothing saved. setTouchExploration stores the flags just before turning exploration
     * off; restoreServiceFlags and onScreenStateChanged write them back, and screen-off resets
     * this to -1 so flags from before that screen-off are not restored.
     */
    private int savedServiceFlags = -1;
    private VoiceActionMonitor voiceActionMonitor;
    /**
     * True after disableTouchExploration and false after enableTouchExploration; while true,
     * restoreServiceFlags leaves the flags alone and screen-on calls enableTouchExploration
     * instead of restoring saved flags.
     */
    private boolean pausedTouchExploration = false;
    private FocusEventProcessor settingsProcessor;
    /**
     * The user's pause, kept apart from serviceState: suspendWithNotification sets it before
     * suspendService moves the state to 2, and resumeFeedback refuses to run unless it is set.
     */
    private boolean suspended;                         // 朗读是否处于暂停状态
    private PermissionAllowProcessor permissionAllowProcessor;
    private boolean pendingCursorGesture = false;
    private HotkeyManager hotkeyManager;
    private boolean gestureBlocked = false;
    private ShakeDetector shakeDetector;
    private boolean touchActive = true;
    private SideTapManager sideTapManager;             // 双击屏幕侧边检测
    private boolean inputAllowed = false;
    private LabelManager labelManager;
    private char[] passwordChars = null;
    private SearchModeController customLabelHandler;
    /**
     * Set to false by ServiceEvent 1002; while true and touch exploration is off, showZenleRia
     * posts ServiceEvent 1001 instead of toggling the rotor.
     */
    public boolean floatingMenuShown = false;
    private CursorController cursorController;
    private int granularityOverride = -1;
    private FocusProcessor touchExplorationProcessor;
    /**
     * True between TYPE_TOUCH_INTERACTION_START and TYPE_TOUCH_INTERACTION_END; filterEvent uses
     * it to drop most event types while the screen is being touched.
     */
    private boolean microphoneActive = false;
    private OrientationMonitor orientationMonitor;
    /**
     * Follows hover enter and exit events; while true, filterEvent drops every content change.
     */
    private boolean hovering;
    /**
     * Ordered; processKeyEvent gives each key to the first handler that consumes it. After
     * initComponents the order is HintProcessor, ScreenKeyHandler, speechQueue,
     * SearchModeController, HotkeyManager, LockKeyHandler, then TvDpadController on televisions.
     */
    private final LinkedList<KeyHandler> keyHandlers = new LinkedList<>();
    /**
     * Told of each serviceState change by setServiceState; initComponents adds HotkeyManager,
     * addStateListener ignores null, and onDestroy clears the list after the final state change.
     */
    private List<ServiceStateListener> stateListeners = new LinkedList<>();
    private FocusRelocator focusTracker;               // 焦点自动跟踪组件
    private SpeechEventProcessor speechEventProcessor;
    private ZenleRia zenleRia;
    private FocusNodeViewer focusNodeViewer;
    /**
     * A weak reference, so showLinksMenu rebuilds the menu whenever it has been collected.
     */
    private WeakReference<LinkMenu> linkMenuRef;
    /**
     * A soft reference, so showTutorial rebuilds the controller after it is collected, and
     * isTutorialShowing and hideTutorial treat a cleared reference as no tutorial.
     */
    private SoftReference<TutorialController> tutorialController;
    private boolean aiStarted = false;
    /**
     * Created in onCreate after initComponents; onServiceConnected and screen-on use it to report
     * activity.
     */
    private HuaweiAiManager bindingHelper;
    private HuaweiAiProcessor huaweiAiProcessor;
    /**
     * Made on the first call to getRotorController.
     */
    private PronunciationDictionary pronunciationDictionary;
    /**
     * Mirrors whether the 0x3000 bits are set in the service info: setupServiceInfo sets it from
     * device support, and handlePowerOffWindowEvent flips it while the power-off window is shown.
     */
    private boolean useMultiFingerTouchGesture;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the service; delayed taps, swipes, focus restores, link menus and the in-call manager setup
     * all post to it.
     */
    private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Messages with any other id are ignored.
            if (message.what == MSG_ENABLE_TOUCH_EXPLORATION) {
                setTouchExplorationFlag(true);
            }
        }
    };

    /**
     * Registered in onServiceConnected and unregistered in shutdownComponents; it acts only while
     * the service is running and the speech overlay preference is on.
     */
    private ContentObserver fontScaleObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            if (isInstanceActive() && boyhoodPrefs != null) {
                Logger.info(TAG, "Settings.System.FONT_SCALE changed.");
                if (DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                        R.string.pref_tts_overlay_key, R.bool.pref_tts_overlay_default)
                        && speechController != null) {
                    // 重新打开朗读浮层，使其适配新的字体缩放
                    speechController.setOverlayEnabled(false);
                    speechController.setOverlayEnabled(true);
                }
            }
        }
    };

    /**
     * Volatile because aiConnectCallback may write it from another thread while components read
     * it; onCreate sets it before initComponents decides whether to add the AI processor.
     */
    private volatile boolean deviceSupportsAi = false;

    /**
     * Passed to getDeviceSupport in onCreate; each report updates TtsConfig and AiSettings,
     * whatever its value.
     */
    private IHiAiConnectCallback aiConnectCallback = new IHiAiConnectCallback() {
        @Override
        public void onDeviceSupportChange(boolean support) {
            Logger.infoFormat("ScreenReaderAI", "IHiAiConnectCallback onDeviceSupportChange, support: %b", support);
            // A processor is created only when support turns from false to true and none exists
            // yet; e.g. false then true adds one, a repeated true adds nothing, and a later false
            // leaves the existing processor registered.
            if (ScreenReaderService.this.deviceSupportsAi != support && support
                    && ScreenReaderService.this.huaweiAiProcessor == null) {
                ScreenReaderService.this.huaweiAiProcessor = new HuaweiAiProcessor(ScreenReaderService.this);
                ScreenReaderService.this.addHandler(ScreenReaderService.this.huaweiAiProcessor);
            }
            TtsConfig.getInstance().setDeviceSupportAi(support);
            ScreenReaderService.this.deviceSupportsAi = support;
            // Stored as 1 or 0 under KEY_DEVICE_SUPPORT, the same encoding onCreate uses.
            int value = ScreenReaderService.this.deviceSupportsAi ? 1 : 0;
            AiSettings.putInt(ScreenReaderService.this.getApplicationContext(), AiSettings.KEY_DEVICE_SUPPORT, value);
        }
    };

    /**
     * Maps hotkey action ids to service actions; any id not listed returns false, so the shortcut
     * counts as unhandled.
     */
    private final HotkeyManager.ShortcutListener shortcutListener = new HotkeyManager.ShortcutListener() {
        @Override
        public boolean onShortcut(int action, EventHandler.Callback callback) {
            switch (action) {
                case 6:
                    // An open tutorial takes the back action for itself instead of the global
                    // back.
                    if (ScreenReaderService.this.isTutorialShowing()) {
                        ScreenReaderService.this.dismissTutorialWindow();
                    } else {
                        ScreenReaderService.this.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    }
                    return true;
                case 7:
                    ScreenReaderService.this.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                    return true;
                case 8:
                    ScreenReaderService.this.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    return true;
                case 9:
                    ScreenReaderService.this.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                    return true;
                case 10:
                    // 暂停与恢复朗读之间切换
                    if (ScreenReaderService.this.serviceState == 2) {
                        ScreenReaderService.this.resumeFeedback(callback);
                    } else if (ScreenReaderService.this.serviceState == 1) {
                        ScreenReaderService.this.suspendOrConfirm(callback);
                    }
                    // Reports the shortcut as handled even when the state is 0 and neither branch
                    // ran.
                    return true;
                case 11:
                    // Granularity steps go straight to cursorController, which initComponents has
                    // built before the listener can fire.
                    ScreenReaderService.this.cursorController.nextGranularity(callback);
                    return true;
                case 12:
                    ScreenReaderService.this.cursorController.previousGranularity(callback);
                    return true;
                case 13:
                    ScreenReaderService.this.fullScreenReadController.start(callback);
                    return true;
                case 14:
                    ScreenReaderService.this.fullScreenReadController.startFromFocus(callback);
                    return true;
                case 17:
                    ScreenReaderService.this.openZenleRia();
                    return true;
                case 65:
                    // performEmptyAction has an empty body, so this id only marks the shortcut as
                    // handled.
                    ScreenReaderService.this.performEmptyAction();
                    return true;
                case 66:
                    ScreenReaderService.this.openSettings();
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Registered in setupServiceInfo and removed in suspendService, so edits to prefs re-apply
     * only while running. The pref_suspended key is skipped, so the writes made by
     * suspendWithNotification and resumeFeedback do not trigger applyPreferences.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            AppLog.log(this, Log.DEBUG, "A shared preference changed: %s", key);
            if (!TextUtils.equals(key, getString(R.string.pref_suspended))) {
                applyPreferences();
            }
        }
    };

    /**
     * Registered in setupServiceInfo with the VOICEBACK permission, so only senders holding it
     * reach this; it runs the carried action id as if that gesture had been performed.
     */
    private final BroadcastReceiver customGestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("performCustomGestureAction".equals(intent.getAction())) {
                try {
                    // With no extra, the shortcut_value_unassigned resource id is used as the
                    // action id.
                    int actionId = intent.getIntExtra("gestureAction",
                            R.string.shortcut_value_unassigned);
                    EventHandler.Callback callback = EventHandler.getInstance()
                            .onGestureEventReceived(actionId);
                    gestureHandler.onGesture(actionId, callback);
                    EventHandler.getInstance().onHandlerDone(callback);
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Registered in suspendWithNotification and unregistered in resumeFeedback or onDestroy, so it
     * listens only while suspended. The resume action comes from the suspension notification;
     * screen-on arrives only when the filter included it.
     */
    private final BroadcastReceiver resumeFeedbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
            if ("com.wellelor.screenreader_huawei.RESUME_FEEDBACK".equals(action)) {
                resumeFeedback(callback);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Keyguard mode resumes at screen-on only when the lock screen is up, screen-on
                // mode always resumes, and manual mode ignores screen-on.
                if (resumeMode.equals(getString(R.string.resume_screen_keyguard))) {
                    // 锁屏状态下才恢复
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        resumeFeedback(callback);
                    }
                } else if (resumeMode.equals(getString(R.string.resume_screen_on))) {
                    resumeFeedback(callback);
                }
            }
        }
    };

    private void setTouchExplorationFlag(boolean enabled) {
        // Unlike setTouchExploration, this does not save the flags; suspending and the delayed
        // MSG_ENABLE_TOUCH_EXPLORATION message use it. A null service info is logged and ignored,
        // and a flag already in the requested state causes no setServiceInfo call.
        AccessibilityServiceInfo info = getServiceInfo();

        if (info == null) {
            AppLog.log(this, Log.ERROR, "Failed to change touch exploration request state, service info was null");
            return;
        }

        boolean isEnabled = ((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0);
        if (isEnabled == enabled) {
            return;
        }
        if (enabled) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        } else {
            info.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        }

        setServiceInfo(info);
    }

    private void restoreAccessibilityFocus(final AccessibilityNodeInfoCompat refreshTarget,
            final AccessibilityNodeInfoCompat currentTarget,
            long delayInMilliSecond, final EventHandler.Callback callback) {
        // Both nodes are copied because the caller releases its nodes before the delay ends; the
        // task finds the window holding currentTarget, looks refreshTarget up inside it, focuses
        // the match, then recycles the copies. Either argument being null schedules nothing.
        if ((refreshTarget == null) || (currentTarget == null)) {
            return;
        }
        final AccessibilityNodeInfoCompat refreshTargetCopy = AccessibilityNodeInfoCompat.obtain(refreshTarget);
        final AccessibilityNodeInfoCompat currentTargetCopy = AccessibilityNodeInfoCompat.obtain(currentTarget);
        // This Handler is bound to the looper of the calling thread, which here is the thread
        // running resetFocusedNodeDelayed's posted task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessibilityWindowInfo window = new WindowList(ScreenReaderService.this).getWindow(currentTargetCopy);
                AccessibilityNodeInfoCompat focusNode = NodeUtils.findInWindow(refreshTargetCopy, window);
                if (focusNode != null) {
                    NodeActions.performAction(focusNode,
                            AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
                    focusNode.recycle();
                }
                refreshTargetCopy.recycle();
                currentTargetCopy.recycle();
            }
        }, delayInMilliSecond);
    }

    /**
     * 关机窗口显示时关闭多指手势，关闭后重新开启。
     *
     * @return {@code true} 表示事件已处理
     */
    private boolean handlePowerOffWindowEvent(AccessibilityEvent event) {
        // Only a window state change from the power-off window class is considered; anything else
        // returns false and is handled normally.
        if (event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && TextUtils.equals(event.getClassName(), "com.huawei.PowerOffWindow")) {
            // Returning false lets the event continue through onAccessibilityEvent like any other
            // window change.
            if (!DeviceFlags.supportsMultiFingerGestures()) {
                Logger.info(TAG, "Current system version does not support Multi-Finger gestures.");
                return false;
            }
            Parcelable parcelableData = event.getParcelableData();
            if (parcelableData != null && parcelableData instanceof Bundle) {
                // The window reports its visibility through a boolean in the event's Bundle;
                // without a Bundle the event is not consumed.
                boolean showing = ((Bundle) parcelableData).getBoolean("isPowerOffWindowShowing");
                Logger.infoFormat(TAG, "isPowerOffWindowShowing: %b", showing);
                AccessibilityServiceInfo serviceInfo = getServiceInfo();
                // 0x3000：双击处理与多指手势标志
                if (showing) {
                    // The flag keeps the bits from being cleared or set twice; e.g. two showing
                    // events in a row change the service info once.
                    if (useMultiFingerTouchGesture) {
                        serviceInfo.flags &= ~0x3000;
                        setServiceInfo(serviceInfo);
                        useMultiFingerTouchGesture = false;
                        Logger.info(TAG, "Disable Multi-Finger gestures for power off window.");
                    } else {
                        Logger.info(TAG, "Already disabled Multi-Finger gestures for power off window.");
                    }
                } else if (!useMultiFingerTouchGesture) {
                    serviceInfo.flags |= 0x3000;
                    setServiceInfo(serviceInfo);
                    useMultiFingerTouchGesture = true;
                    Logger.info(TAG, "Re-enable Multi-Finger gestures.");
                } else {
                    Logger.info(TAG, "Already enabled Multi-Finger gestures.");
                }
                // Returning true makes onAccessibilityEvent stop, so this event is neither
                // dispatched nor marks focus as pending.
                return true;
            }
        }
        return false;
    }

    /**
     * @return 服务当前状态：0 未激活，1 运行中，2 已暂停
     */
    public static int getServiceState() {
        ScreenReaderService service = getInstance();
        // A missing instance counts as state 0, so static callers can ask before onCreate or after
        // onDestroy.
        if (service == null) {
            return 0;
        }
        return service.serviceState;
    }

    /**
     * 恢复朗读时重新配置服务信息并注册各监听器。
     */
    private void setupServiceInfo() {
        // Runs from state 0 at connection and from state 2 on resume; a call while running is
        // logged and ignored.
        if (isServiceActive()) {
            AppLog.log(this, Log.ERROR, "Attempted to resume while not suspended");
            return;
        }

        // The state becomes 1 before any configuration, so isServiceActive is already true for
        // everything called below.
        setServiceState(1);
        stopForeground(true);

        // With no current info a new one is built; existing flags and feedback types are kept and
        // OR-ed with the ones below.
        AccessibilityServiceInfo info = getServiceInfo();
        if (info == null) {
            info = new AccessibilityServiceInfo();
        }
        // Every event type is requested and notificationTimeout is 0, so events arrive without a
        // batching delay.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = info.feedbackType | AccessibilityServiceInfo.FEEDBACK_SPOKEN
                | AccessibilityServiceInfo.FEEDBACK_AUDIBLE | AccessibilityServiceInfo.FEEDBACK_HAPTIC;
        info.flags = info.flags | AccessibilityServiceInfo.DEFAULT
                | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
                | AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        if (SdkCheck.supportsInteractiveWindows()) {
            info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        }
        PreferenceSettings settings = this.userSettings;
        if (settings != null && settings.useAccessibilityStream
                && SdkCheck.supportsAccessibilityVolume()) {
            info.flags |= AccessibilityServiceInfo.FLAG_ENABLE_ACCESSIBILITY_VOLUME;
        }
        // 0x3000：双击处理与多指手势标志
        if (DeviceFlags.supportsMultiFingerGestures()) {
            info.flags |= 0x3000;
            useMultiFingerTouchGesture = true;
        } else {
            info.flags &= ~0x3000;
            useMultiFingerTouchGesture = false;
        }
        info.notificationTimeout = 0L;

        if (SdkCheck.supportsInteractiveTimeout()) {
            // Interactive UI elements get a 10000 ms timeout on SDKs that support it.
            info.setInteractiveUiTimeoutMillis(10000);
        }

        // Touch exploration is requested only when both explorePreferenceEnabled and the
        // explore-by-touch preference hold, and the choice is then recorded under touch_explor.
        if (explorePreferenceEnabled && DefaultPrefsProvider.getBoolean(prefs, getResources(),
                R.string.pref_explore_by_touch_key, R.bool.pref_explore_by_touch_default)) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
            PreferenceSettings.putBoolean(this, "touch_explor", true);
        }

        // Written once here; applyPreferences below may write it again to set or clear the
        // accessibility volume flag.
        setServiceInfo(info);
        Logger.info(TAG, "Setup service info.");

        if (voiceActionMonitor != null) {
            voiceActionMonitor.resume();
        }
        if (ringerModeAndScreenMonitor != null) {
            ringerModeAndScreenMonitor.updateScreenState();
        }
        if (volumeMonitor != null) {
            // These registrations pair with the unregisterReceivers call in suspendService, one
            // removal per suspend and resume cycle; the accessibility stream volume is cached only
            // when it is separate from the media volume.
            registerReceiver(volumeMonitor, volumeMonitor.getFilter());
            if (FocusStateChecker.isAccessibilityVolumeSeparate(this)) {
                volumeMonitor.cacheAccessibilityStreamVolume();
            }
        }
        if (batteryMonitor != null) {
            registerReceiver(batteryMonitor, batteryMonitor.getFilter());
        }
        if (packageRemovalReceiver != null) {
            registerReceiver(packageRemovalReceiver, packageRemovalReceiver.getFilter());
            if (labelManager != null) {
                // Label data is checked for consistency each time the package-removal receiver is
                // registered.
                labelManager.ensureDataConsistency();
            }
        }
        if (sideTapManager != null) {
            registerReceiver(sideTapManager, SideTapManager.getFilter());
        }

        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        prefs.registerOnSharedPreferenceChangeListener(analytics);

        IntentFilter filter = new IntentFilter();
        filter.addAction("performCustomGestureAction");
        // Only senders holding the VOICEBACK permission can trigger custom gestures.
        registerReceiver(customGestureReceiver, filter, "com.wellelor.screenreader_huawei.permission.VOICEBACK", null);

        if (televisionDPadManager != null) {
            registerReceiver(televisionDPadManager, TelevisionDPadManager.getFilter(),
                    "com.wellelor.screenreader_huawei.permission.BROADCAST", null);
        }

        if (SdkCheck.supportsMagnification()) {
            AccessibilityService.MagnificationController magnificationController = getMagnificationController();
            if (magnificationController != null) {
                if (magnificationListener != null) {
                    magnificationController.addListener(magnificationListener);
                }
            }
        }

        // Runs after the receivers and listeners are registered and before the screen guard
        // resumes, so every component gets the current settings on each resume.
        applyPreferences();

        dimScreenController.resume();
        cursorController.initLastEditable();

        if (passwordObserver != null) {
            passwordObserver.startMonitoring();
        }
    }

    /**
     * 修改服务状态并通知各监听器。
     */
    private void setServiceState(int state) {
        // Repeating the current state is a no-op, so listeners hear each change once.
        if (serviceState == state) {
            return;
        }
        serviceState = state;
        for (ServiceStateListener listener : stateListeners) {
            listener.onServiceStateChanged(state);
        }
    }

    /**
     * Second filter. Drops every event while the state is 0 (not connected), and every event while
     * inCallManager's call screen is up (it speaks for the call). Content changes with no change
     * types are dropped. Scrolls from a node that NodeTypes.shouldSkipFocus rejects are dropped,
     * and that source node is recycled on both paths. All other types pass.
     */
    private boolean shouldDropEvent(AccessibilityEvent event) {
        if (serviceState == 0) {
            return true;
        }

        CallScreenController manager = this.inCallManager;
        // Checked before the event type, so during a call even focus events are dropped.
        if (manager != null && manager.isInCall()) {
            return true;
        }

        int eventType = event.getEventType();
        event.getClassName();
        if (eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            if (eventType != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    TextUtils.equals(event.getPackageName(), "com.android.incallui");
                    return false;
                }
            } else {
                AccessibilityNodeInfoCompat source = NodeUtils.toCompat(event.getSource());
                if (source != null) {
                    if (NodeTypes.shouldSkipFocus(source)) {
                        NodeUtils.recycleNodes(source);
                        return true;
                    }
                    NodeUtils.recycleNodes(source);
                }
            }
            return false;
        }
        // E.g. a content change with a change-type mask of 0 is dropped, while any non-zero mask
        // passes on.
        return event.getContentChangeTypes() == 0;
    }

    private boolean requestPhonePermissionIfNeeded() {
        // Asks for READ_PHONE_STATE at most once, because has_requested_permission is written only
        // after the activity starts. Returns true only when the activity was launched, which makes
        // onServiceConnected skip the tutorial and the delayed in-call manager setup.
        if (prefs.getBoolean("has_requested_permission", false)) {
            return false;
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(this, PermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                Logger.info(TAG, "Start permission activity.");
                startActivity(intent);
                prefs.edit().putBoolean("has_requested_permission", true).apply();
                return true;
            } catch (Exception e) {
                Logger.infoFormat(TAG, "Start permission activity failed: %s.", e);
                return false;
            }
        }
        return false;
    }

    private void initDefaultPreferences() {
        Context context = StorageContextHelper.getDeviceStorageContext(this);
        // SharedPreferences keep each store as <name>.xml under shared_prefs, so a missing file
        // means the store was never written and its defaults are seeded once.
        String filePath = context.getDataDir().getAbsolutePath() + "/shared_prefs";
        if (!new File(filePath, "shortcut_key_sp.xml").exists()) {
            // The shortcut key switch starts off.
            SPUtils.getSharedPerf(context, "shortcut_key_sp").edit().putBoolean("shortcut_key_switch", false).apply();
        }
        if (!new File(filePath, "rotor_setting.xml").exists()) {
            SharedPreferences rotorPrefs = SPUtils.getSharedPerf(context, "rotor_setting");
            // 默认开启全部转子功能项
            String[] rottorItems = getResources().getStringArray(R.array.rottor_item);
            SharedPreferences.Editor editor = rotorPrefs.edit();
            // Each name in the rottor_item array becomes its own key set to true.
            for (int i = 0; i < rottorItems.length; i++) {
                editor.putBoolean(rottorItems[i], true);
            }
            editor.apply();
        }
    }

    private void initBoyhoodPreferences() {
        // Keeps userSettings in step with boyhood_setting. The listener reloads userSettings on
        // every change before branching, so each branch reads current values; keys without their
        // own branch fall through to applyPreferences, and every change is reported to
        // ReportManager.
        boyhoodContext = StorageContextHelper.getDeviceStorageContext(this);
        boyhoodPrefs = boyhoodContext.getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE);
        if (boyhoodPrefs != null) {
            boyhoodPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    userSettings = PreferenceSettings.load(boyhoodContext);
                    // setTouchExploration saves the current flags when this turns exploration off.
                    if (key.equals("touch_explor")) {
                        setTouchExploration(userSettings.touchExplore);
                    } else if (key.equals("up_to_execute")) {
                        // An existing processor is reused when turned on and removed from the
                        // dispatcher when turned off.
                        if (userSettings.upToExecute) {
                            if (upToExecuteController == null)
                                upToExecuteController = new NavigationBarProcessor(ScreenReaderService.this);
                            addHandler(upToExecuteController);
                        } else {
                            removeHandler(upToExecuteController);
                            upToExecuteController = null;
                        }
                    } else if (key.equals("incall_gesture")) {
                        // Only value 2 keeps an InCallGesture; onGesture and onAccessibilityEvent
                        // skip in-call handling while it is null.
                        if (userSettings.incallGesture == 2) {
                            if (inCallGestureHandler == null) {
                                inCallGestureHandler = new InCallGesture(ScreenReaderService.getInstance());
                            }
                        } else {
                            inCallGestureHandler = null;
                        }
                    } else if (key.equals(getString(R.string.pref_focus_track_key))) {
                        if (DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                                R.string.pref_focus_track_key, R.bool.pref_focus_track_default)) {
                            if (focusTracker == null)
                                focusTracker = new FocusRelocator(ScreenReaderService.this);
                            addHandler(focusTracker);
                        } else {
                            removeHandler(focusTracker);
                            focusTracker = null;
                        }
                    } else if (key.equals("speak_password")) {
                        Logger.debugFormat(TAG, "onSharedPreferenceChanged, ACCESSIBILITY_SPEAK_PASSWORD before value: %d.",
                                Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
                        if (speakPasswordController != null) {
                            speakPasswordController.refreshHeadphoneState();
                        }
                        // Writing the secure speak-password setting needs write-settings
                        // permission; without it only a debug line is logged, and a failed write
                        // is ignored.
                        if (!Settings.System.canWrite(ScreenReaderService.this)) {
                            Logger.debug(TAG, "No permission to write ACCESSIBILITY_SPEAK_PASSWORD.");
                        } else {
                            boolean speakPassword = SpeakPasswordSetting.isSpeakPasswordsEnabled(ScreenReaderService.this);
                            try {
                                Settings.Secure.putString(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, String.valueOf(speakPassword ? 1 : 0));
                            } catch (Exception e) {
                            }
                            if (Logger.isDebugEnabled()) {
                                Logger.debugFormat(TAG, "onSharedPreferenceChanged, ACCESSIBILITY_SPEAK_PASSWORD after value: %d.",
                                        Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
                            }
                        }
                    } else if (key.equals(getString(R.string.pref_screen_guard_when_baoyireading_enabled_key))) {
                        if (dimScreenController != null) {
                            // The resource boolean is the default when the key has been removed.
                            boolean shouldGuard = sharedPreferences.getBoolean(key, ScreenReaderService.this.getResources().getBoolean(R.bool.pref_screen_guard_when_baoyireading_enabled_default));
                            if (shouldGuard) {
                                dimScreenController.enableDimming();
                            } else {
                                dimScreenController.disableDimming();
                            }
                        }
                    } else if (key.equals("clone_timestamp")) {
                        // -1 is the default for a missing value; any stored timestamp triggers a
                        // full forceReloadPreferences.
                        long timestamp = sharedPreferences.getLong("clone_timestamp", -1L);
                        if (timestamp != -1L) {
                            forceReloadPreferences();
                        }
                    } else {
                        applyPreferences();
                    }
                    ReportManager.getInstance(ScreenReaderService.this).reportFromPreference(ScreenReaderService.this, sharedPreferences, key);
                }
            };

            boyhoodPrefs.registerOnSharedPreferenceChangeListener(boyhoodPrefsListener);
        }
        // Loaded here as well, so userSettings is non-null before initComponents reads it.
        userSettings = PreferenceSettings.load(boyhoodContext);
    }

    /**
     * Builds every component once, in dependency order; eventDispatcher, boyhoodPrefs and
     * userSettings must already exist. feedbackController comes before speechController,
     * hotkeyManager and speechQueue before globalVariables, and compositor before the controllers
     * that speak through it. Handlers are added in the order of the addHandler calls, and optional
     * ones only when their preference or device check passes.
     */
    private void initComponents() {
        // Both the feedback and speech controllers take the accessibility-stream choice at
        // construction; applyPreferences updates them later.
        feedbackController = new FeedbackControllerImpl(boyhoodContext, userSettings.useAccessibilityStream);
        hotkeyManager = HotkeyManager.create(this);
        hotkeyManager.addListener(shortcutListener);
        globalVariables = new GlobalVariables(this, speechQueue, hotkeyManager);
        speechController = new SpeechController(this, this, feedbackController, userSettings.useAccessibilityStream);
        speechEventProcessor = new SpeechEventProcessor(this, speechController);
        cursorController = new CursorControllerImpl(this, globalVariables);
        addHandler(cursorController);
        analytics = new AnalyticsImpl(this);
        analytics.start();
        voiceActionMonitor = new VoiceActionMonitor(this);
        eventDispatcher.setVoiceActionMonitor(voiceActionMonitor);
        fullScreenReadController = new FullScreenReadController(feedbackController, cursorController, this);
        addHandler(fullScreenReadController);
        keyHandlers.add(new ScreenKeyHandler(this));
        keyHandlers.add(speechQueue);
        ringerController = new RingerController(this, speechController);
        shakeDetector = new ShakeDetector(fullScreenReadController, this);
        ringerModeAndScreenMonitor = new RingerModeAndScreenMonitor(feedbackController, shakeDetector,
                speechController, ringerController, this);
        eventDispatcher.setRingerModeAndScreenMonitor(ringerModeAndScreenMonitor);
        ringerModeAndScreenMonitor.addScreenChangedListener(this);
        // Registered once here rather than in setupServiceInfo, so screen and ringer changes still
        // arrive while suspended.
        registerReceiver(ringerModeAndScreenMonitor, ringerModeAndScreenMonitor.getFilter());
        focusCursor = new FocusCursor();
        addHandler(focusCursor);
        labelManager = new LabelManager(this);
        compositor = new Compositor(this, speechController, labelManager, globalVariables, 0, this);
        // Without secure settings support both stay null, which is why later code checks them for
        // null.
        if (FocusStateChecker.isSecureSettingsSupported()) {
            passwordObserver = new HeadphoneMonitor(this);
            speakPasswordController = new SpeakPasswordSetting(this, passwordObserver, globalVariables);
        }
        inputHistory = new InputHistory();
        cursorActionController = new CursorActionController(this, compositor, cursorController, analytics);
        gestureHandler = new GestureDispatcher(this, cursorController, feedbackController,
                fullScreenReadController, cursorActionController, speechController);
        PreferenceSettings settings = this.userSettings;
        if (settings != null && settings.incallGesture == 2) {
            inCallGestureHandler = new InCallGesture(this);
        }
        // The side tap manager is an event handler and a feedback listener from here on; its
        // receiver is added on each resume.
        sideTapManager = new SideTapManager(this, gestureHandler);
        addHandler(sideTapManager);
        feedbackController.addListener(sideTapManager);
        keyboardEchoController = new KeyboardEchoController(compositor, this, focusCursor, cursorController,
                speechQueue, inputHistory, globalVariables);
        keyboardEchoController.setVoiceActionMonitor(voiceActionMonitor);
        addHandler(new KeyboardEchoProcessor(keyboardEchoController, this));
        addHandler(new ContinuousReadingProcessor(fullScreenReadController, speechController, cursorController, this));
        addHandler(speechEventProcessor);
        windowsDelegate = new WindowsDelegate(this);
        globalVariables.setWindowsDelegate(windowsDelegate);
        addHandler(windowsDelegate);
        windowEventProcessor = new HintProcessor(this, speechController, compositor);
        addHandler(windowEventProcessor);
        // Inserted at the front, so HintProcessor sees each key before every other key handler.
        keyHandlers.add(0, windowEventProcessor);
        touchExplorationProcessor = new FocusProcessor(cursorController, feedbackController,
                speechController, this, globalVariables);
        addHandler(touchExplorationProcessor);
        DimScreenControllerImpl dimController = new DimScreenControllerImpl(this);
        dimScreenController = dimController;
        // The screen guard chosen for a running reader; it shows once the service resumes.
        if (DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                R.string.pref_screen_guard_when_baoyireading_enabled_key,
                R.bool.pref_screen_guard_when_baoyireading_enabled_default)) {
            dimController.enableDimming();
        }
        settingsProcessor = new FocusEventProcessor(this, globalVariables);
        permissionAllowProcessor = new PermissionAllowProcessor(this);
        volumeMonitor = new VolumeMonitor(speechController, this);
        batteryMonitor = new BatteryMonitor(this, speechController,
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        packageRemovalReceiver = new PackageRemovalReceiver();
        addHandler(new DelayedGestureProcessor(feedbackController));
        if (userSettings.upToExecute) {
            upToExecuteController = new NavigationBarProcessor(this);
            addHandler(upToExecuteController);
        }
        if (DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                R.string.pref_focus_track_key, R.bool.pref_focus_track_default)) {
            if (focusTracker == null) {
                focusTracker = new FocusRelocator(this);
            }
            addHandler(focusTracker);
        }
        customLabelHandler = new SearchModeController(this, labelManager);
        keyHandlers.add(customLabelHandler);
        addHandler(customLabelHandler);
        hotkeyManager.addListener(customLabelHandler);
        hotkeyManager.addListener(cursorController);
        keyHandlers.add(hotkeyManager);
        stateListeners.add(hotkeyManager);
        addHandler(focusStore);
        orientationMonitor = new OrientationMonitor(compositor, this);
        orientationMonitor.addListener(dimController);
        keyHandlers.add(new LockKeyHandler(compositor));
        // Only televisions get D-pad handling, both as a key handler and as an event handler.
        if (FocusStateChecker.getInstance(this).isTelevision()) {
            tvDpadController = new TvDpadController(this);
            keyHandlers.add(tvDpadController);
            televisionDPadManager = new TelevisionDPadManager(tvDpadController);
            addHandler(televisionDPadManager);
        }
        shortcutProcessor = new ShortcutKeyProcessor(this);
        addHandler(shortcutProcessor);
        focusNodeViewer = new FocusNodeViewer(this);
        // deviceSupportsAi was set in onCreate just before this; if support is reported later,
        // aiConnectCallback adds the processor instead.
        if (deviceSupportsAi) {
            if (huaweiAiProcessor == null) {
                huaweiAiProcessor = new HuaweiAiProcessor(this);
            }
            addHandler(huaweiAiProcessor);
            Logger.info(TAG, "Init for adding Huawei AI processor.");
        } else {
            Logger.info(TAG, "Init device is not support AI.");
        }
    }

    private void shutdownComponents() {
        // Called from onDestroy after suspendService has removed the resume-time receivers; it
        // releases what initComponents and onServiceConnected created, including the ringer
        // receiver and the font scale observer.
        dimScreenController.shutdown();
        if (cursorController != null) {
            cursorController.shutdown();
        }
        if (fullScreenReadController != null) {
            fullScreenReadController.shutdown();
        }
        if (labelManager != null) {
            labelManager.shutdown();
        }
        ringerController.shutdown();
        feedbackController.shutdown();
        speechController.shutdown();
        analytics.stop();
        if (inCallManager != null) {
            inCallManager.release();
            inCallManager = null;
        }
        getContentResolver().unregisterContentObserver(fontScaleObserver);
        if (shortcutProcessor != null) {
            shortcutProcessor.release();
        }
        unregisterReceiver(ringerModeAndScreenMonitor);
    }

    private boolean isAudioInCommunication() {
        // MODE_IN_CALL and MODE_IN_COMMUNICATION both count as being in a call.
        int audioMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getMode();
        Logger.debugFormat(TAG, "AudioManager mode: %d", audioMode);
        return audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION;
    }

    private float computeVolumeFactor() {
        // Gives onUnbind a speech volume factor. It returns 1 when volumes are not separate or any
        // reading is missing, 0 when the cached accessibility volume is 0, and 1 when the media
        // ratio does not exceed the speech ratio. Otherwise it returns 10 to the power (ttsRatio -
        // sysRatio) / 0.4: media 12/15 = 0.8 and speech 5/15 ≈ 0.333 give 10^-1.167 ≈ 0.068, so
        // each 0.4 of gap divides volume by ten.
        if (!FocusStateChecker.isAccessibilityVolumeSeparate(this)) {
            return 1.0f;
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currSysVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxSysVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currTTSVol = (volumeMonitor == null) ? -1 : volumeMonitor.getCachedVolume();
        int maxTTSVol = (volumeMonitor == null) ? -1 : volumeMonitor.getCachedMaxVolume();

        if ((currSysVol <= 0) || (maxSysVol <= 0) || (currTTSVol < 0) || (maxTTSVol <= 0)) {
            return 1.0f;
        } else if (currTTSVol == 0) {
            return 0.0f;
        } else {
            final float SYSTEM_VOLUME_HIGH_RATIO = 0.4f;

            float sysRatio = (float) currSysVol / (float) maxSysVol;
            float ttsRatio = (float) currTTSVol / (float) maxTTSVol;

            if (sysRatio <= ttsRatio)
                return 1.0f;

            // 系统音量比例高于朗读音量比例时按指数衰减
            return (float) Math.pow(10.0, ((ttsRatio - sysRatio) / SYSTEM_VOLUME_HIGH_RATIO));
        }
    }

    private void setTouchExploration(boolean enabled) {
        // Unlike setTouchExplorationFlag, this saves the flags before turning exploration off, so
        // restoreServiceFlags and screen-on can put them back; a null service info is ignored.
        AccessibilityServiceInfo serviceInfo = getServiceInfo();

        if (serviceInfo == null)
            return;

        // Returns before saving when nothing would change, so a second disable does not overwrite
        // savedServiceFlags with flags that already lack exploration.
        if (((serviceInfo.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0) == enabled)
            return;

        // The flags from before exploration is turned off, for restoreServiceFlags and screen on.
        if (!enabled) {
            savedServiceFlags = serviceInfo.flags;
        }
        if (enabled) {
            serviceInfo.flags |= AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        } else {
            serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;
        }

        setServiceInfo(serviceInfo);
    }

    /**
     * 暂停朗读时停止各监听器。
     */
    private void suspendService() {
        // Undoes the resume-time part of setupServiceInfo: state 2, exploration off, the prefs
        // listener and receivers removed, notifications cancelled, magnification listener removed
        // and password monitoring stopped. A call when not running is logged and ignored.
        if (!isServiceActive()) {
            AppLog.log(this, Log.ERROR, "Attempted to suspend while already suspended");
            return;
        }
        if (voiceActionMonitor != null) {
            voiceActionMonitor.pause();
        }

        dimScreenController.suspend();

        setServiceState(2);
        if (explorePreferenceEnabled) {
            setTouchExplorationFlag(false);
        }
        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);

        // Entries may be null or never registered; the overridden unregisterReceiver skips nulls
        // and only logs unregistered ones.
        unregisterReceivers(customGestureReceiver, batteryMonitor, packageRemovalReceiver, volumeMonitor,
                sideTapManager, televisionDPadManager);

        if (volumeMonitor != null) {
            volumeMonitor.releaseControl();
        }

        if (shakeDetector != null) {
            shakeDetector.setEnabled(false);
        }

        if (sideTapManager != null) {
            sideTapManager.onSuspend();
        }

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

        if (SdkCheck.supportsMagnification()) {
            AccessibilityService.MagnificationController magnificationController = getMagnificationController();
            if (magnificationController != null) {
                if (magnificationListener != null) {
                    magnificationController.removeListener(magnificationListener);
                }
            }
        }

        if (passwordObserver != null) {
            passwordObserver.stopMonitoring();
        }
    }

    private void cleanOldCacheFiles() {
        // Temporary speech files are named by the millisecond time they were saved, and any file
        // older than 60000 ms is deleted; e.g. a file named 1000 checked at time 62000 is 61000 ms
        // old and goes.
        File[] files = SegmentedTtsSpeaker.getTempDir(this).listFiles();
        long currentTime = System.currentTimeMillis();
        try {
            // 文件名为保存时间，删除超过一分钟的临时文件
            for (File file : files) {
                if (file != null && file.isFile() && currentTime - Long.parseLong(file.getName()) > 60000L) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    private void handleResumeFeedback(EventHandler.Callback callback) {
        // Marks the user as unlocked, then resumes if not running and the resume mode is neither
        // null nor manual; resumeFeedback itself still requires the suspended flag.
        speechController.setUserUnlocked(true);
        if (!isServiceActive()) {
            String mode = resumeMode;
            if (mode != null && !mode.equals(getString(R.string.resume_screen_manual))) {
                resumeFeedback(callback);
            }
        }
    }

    private void unregisterReceivers(BroadcastReceiver... receivers) {
        if (receivers == null) {
            return;
        }

        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 弹出对话框让用户确认是否暂停朗读。
     */
    private void showSuspendConfirmationDialog() {
        // A dialog already showing is left alone; a hidden one is dismissed and rebuilt.
        if (suspendDialog != null) {
            if (suspendDialog.isShowing()) {
                return;
            }
            suspendDialog.dismiss();
            suspendDialog = null;
        }

        ScrollView scrollView = (ScrollView) LayoutInflater.from(this)
                .inflate(R.layout.suspend_baoyireading_dialog, null);
        final CheckBox checkBox = (CheckBox) scrollView.findViewById(R.id.show_warning_checkbox);
        TextView messageView = (TextView) scrollView.findViewById(R.id.message_resume);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK suspends; leaving the box unchecked turns the confirmation off for later
                // calls to suspendOrConfirm.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (!checkBox.isChecked()) {
                        DefaultPrefsProvider.putBoolean(prefs, getResources(),
                                R.string.pref_show_suspension_confirmation_dialog, false);
                    }
                    EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
                    suspendWithNotification(callback);
                }
            }
        };

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                suspendDialog = null;
            }
        };

        // The message tells the user how speech will come back under the current resume mode.
        if (resumeMode.equals(getString(R.string.resume_screen_keyguard))) {
            messageView.setText(getString(R.string.message_resume_keyguard));
        } else if (resumeMode.equals(getString(R.string.resume_screen_manual))) {
            messageView.setText(getString(R.string.message_resume_manual));
        } else {
            messageView.setText(getString(R.string.message_resume_screen_on));
        }
        suspendDialog = new AlertDialog.Builder(this, ThemeUtils.getAlertDialogTheme(this))
                .setTitle(R.string.dialog_title_suspend_baoyireading)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create();
        // A service has no activity window, so the dialog is given an explicit window type, chosen
        // by SDK support.
        if (SdkCheck.supportsInteractiveWindows()) {
            suspendDialog.getWindow().setType(2032);
        } else {
            suspendDialog.getWindow().setType(2010);
        }
        suspendDialog.setOnDismissListener(onDismissListener);
        suspendDialog.show();
    }

    private void forceReloadPreferences() {
        // Replays in one pass what the boyhood listener does key by key: touch exploration,
        // navigation bar processor, in-call gestures, focus tracking, speak-password sync and
        // screen guard, then applyPreferences. It uses userSettings as the listener has just
        // reloaded it.
        Logger.debug(TAG, "Force reload settings.");
        setTouchExploration(userSettings.touchExplore);

        if (userSettings.upToExecute) {
            if (upToExecuteController == null)
                upToExecuteController = new NavigationBarProcessor(this);
            addHandler(upToExecuteController);
        } else {
            removeHandler(upToExecuteController);
            upToExecuteController = null;
        }
        if (userSettings.incallGesture == 2) {
            if (inCallGestureHandler == null) {
                inCallGestureHandler = new InCallGesture(ScreenReaderService.getInstance());
            }
        } else {
            inCallGestureHandler = null;
        }
        if (DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                R.string.pref_focus_track_key, R.bool.pref_focus_track_default)) {
            if (focusTracker == null)
                focusTracker = new FocusRelocator(this);
            addHandler(focusTracker);
        } else {
            removeHandler(focusTracker);
            focusTracker = null;
        }
        Logger.debugFormat(TAG, "forceReloadPreferences, ACCESSIBILITY_SPEAK_PASSWORD before value: %d.",
                Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
        if (speakPasswordController != null) {
            speakPasswordController.refreshHeadphoneState();
        }
        if (!Settings.System.canWrite(this)) {
            Logger.debug(TAG, "No permission to write ACCESSIBILITY_SPEAK_PASSWORD.");
        } else {
            boolean speakPassword = SpeakPasswordSetting.isSpeakPasswordsEnabled(this);
            try {
                Settings.Secure.putString(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, String.valueOf(speakPassword ? 1 : 0));
            } catch (Exception e) {
            }
            if (Logger.isDebugEnabled()) {
                Logger.debugFormat(TAG, "forceReloadPreferences, ACCESSIBILITY_SPEAK_PASSWORD after value: %d.",
                        Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
            }
        }
        if (dimScreenController != null) {
            boolean shouldGuard = DefaultPrefsProvider.getBoolean(boyhoodPrefs, getResources(),
                    R.string.pref_screen_guard_when_baoyireading_enabled_key,
                    R.bool.pref_screen_guard_when_baoyireading_enabled_default);
            if (shouldGuard) {
                dimScreenController.enableDimming();
            } else {
                dimScreenController.disableDimming();
            }
        }
        applyPreferences();
    }

    private void openSettings() {
        // NEW_TASK is needed to start an activity from a service context.
        Intent dialogIntent = new Intent();
        dialogIntent.setClass(this, ScreenReaderSettingsActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    /**
     * 在 (x, y) 处模拟一次点击。
     */
    @TargetApi(24)
    private boolean performTap(int x, int y, AccessibilityService.GestureResultCallback callback) {
        // The stroke ends one pixel right of its start so the path has a segment, and it lasts the
        // system tap timeout.
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + 1, y);

        GestureDescription.Builder builder = new GestureDescription.Builder();
        GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(
                path, 0L, ViewConfiguration.getTapTimeout());

        builder.addStroke(stroke);
        boolean ret = dispatchGesture(builder.build(), callback, null);
        Logger.infoFormat(TAG, "performClick, x: %d, y: %d, result: %b", x, y, ret);
        return ret;
    }

    @TargetApi(24)
    private boolean performLongPress(int x, int y, AccessibilityService.GestureResultCallback callback) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + 1, y);

        GestureDescription.Builder builder = new GestureDescription.Builder();
        int timeMs = ViewConfiguration.getLongPressTimeout();
        // Held for 1.5 times the long-press timeout, e.g. 500 ms gives a 750 ms stroke.
        GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(
                path, 0L, timeMs + timeMs / 2);

        builder.addStroke(stroke);
        return dispatchGesture(builder.build(), callback, null);
    }

    @TargetApi(24)
    private boolean dispatchSwipe(int x1, int y1, int x2, int y2, long durationMs,
            AccessibilityService.GestureResultCallback callback) {
        // A single straight stroke from (x1, y1) to (x2, y2) that starts at once and lasts
        // durationMs.
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

        GestureDescription.Builder builder = new GestureDescription.Builder();
        GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(
                path, 0L, durationMs);

        builder.addStroke(stroke);
        return dispatchGesture(builder.build(), callback, null);
    }

    /**
     * 极快的滑动：延迟 50ms 开始，持续 10ms。
     */
    @TargetApi(24)
    private boolean dispatchQuickSwipe(int x1, int y1, int x2, int y2,
            AccessibilityService.GestureResultCallback callback) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

        GestureDescription.Builder builder = new GestureDescription.Builder();
        GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(
                path, 50L, 10L);

        builder.addStroke(stroke);
        return dispatchGesture(builder.build(), callback, null);
    }

    private static int parseDescriptionOrder(Resources res, String orderString) {
        // Maps the three known order strings to 0, 1 and 2; any other value is logged and falls
        // back to 1, the same result as state-name-role-pos.
        if (TextUtils.equals(orderString,
                res.getString(R.string.pref_node_desc_order_value_role_name_state_pos))) {
            return 0;
        }
        if (TextUtils.equals(orderString,
                res.getString(R.string.pref_node_desc_order_value_state_name_role_pos))) {
            return 1;
        }
        if (TextUtils.equals(orderString,
                res.getString(R.string.pref_node_desc_order_value_name_role_state_pos))) {
            return 2;
        }
        AppLog.log(Compositor.class, Log.ERROR,
                "Unhandled description order preference value \"%s\"", orderString);
        return 1;
    }

    /**
     * 将用户设置应用到各模块。
     */
    private void applyPreferences() {
        // Pushes current settings from prefs, boyhoodPrefs and userSettings to every component; it
        // runs on resume, on prefs and boyhood changes, and at the end of a forced reload. Most
        // components are null-checked and skipped when absent.
        TtsConfig.getInstance().setLevel(userSettings.ttsLevel);
        TtsConfig.getInstance().setStyle(userSettings.ttsStyle);
        Resources res = getResources();
        boolean usePerformanceStats = DefaultPrefsProvider.getBoolean(prefs, res,
                R.string.pref_performance_stats_key, R.bool.pref_performance_stats_default);
        EventHandler eventHandler = EventHandler.getInstance();
        // Stats are cleared only when the performance stats switch changes, so each toggle starts
        // from empty records.
        if (eventHandler.isEnabled() != usePerformanceStats) {
            eventHandler.clearRecentEvents();
            eventHandler.clearAllStats();
            eventHandler.setEnabled(usePerformanceStats);
        }
        if (eventDispatcher != null) {
            // The dispatcher filter is turned on at every call, whatever the preferences hold.
            eventDispatcher.setEventFilterEnabled(true);
            eventDispatcher.setSelfRefreshFocus(userSettings.selfRefreshFocus);
        }

        // The resume mode defaults to the screen-on value.
        resumeMode = prefs.getString(res.getString(R.string.pref_resume_baoyireading_key), getString(R.string.resume_screen_on));

        if (ringerController != null) {
            ringerController.setVibrationEnabled(userSettings.gestureVibration);
        }

        globalVariables.setUseSingleTap(userSettings.singleTap);
        if (touchExplorationProcessor != null) {
            touchExplorationProcessor.setRefocusEnabled(userSettings.singleTap);
        }

        // Shake detection is refreshed only when both the detector and the voice action monitor
        // exist.
        if (shakeDetector != null) {
            if (voiceActionMonitor != null) {
                // Shake detection is on only with a positive threshold and no call (state 0).
                boolean enableShake = userSettings.shakeToRead > 0 && voiceActionMonitor.getCallState() == 0;
                shakeDetector.setEnabled(enableShake);
            }
        }

        if (sideTapManager != null) {
            sideTapManager.onReloadPreferences();
        }

        if (settingsProcessor != null) {
            settingsProcessor.updateListener(this);
        }

        if (permissionAllowProcessor != null) {
            permissionAllowProcessor.updateAutoAllow(this);
        }

        // The accessibility volume flag follows useAccessibilityStream on each call and is written
        // with setServiceInfo.
        if (SdkCheck.supportsAccessibilityVolume()) {
            AccessibilityServiceInfo serviceInfo = getServiceInfo();
            if (serviceInfo != null) {
                if ((userSettings != null) && userSettings.useAccessibilityStream) {
                    serviceInfo.flags |= AccessibilityServiceInfo.FLAG_ENABLE_ACCESSIBILITY_VOLUME;
                } else {
                    serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_ENABLE_ACCESSIBILITY_VOLUME;
                }
                setServiceInfo(serviceInfo);
            }
        }

        // Read once and given to both speechController and globalVariables.
        float rate = DefaultPrefsProvider.getFloat(prefs, res,
                R.string.pref_speech_rate_key, R.string.pref_speech_rate_default);
        if (speechController != null) {
            speechController.setOverlayEnabled(DefaultPrefsProvider.getBoolean(boyhoodPrefs, res,
                    R.string.pref_tts_overlay_key, R.bool.pref_tts_overlay_default));
            speechController.setUseIntonation(DefaultPrefsProvider.getBooleanByKey(prefs, res,
                    res.getString(R.string.pref_intonation_key),
                    res.getBoolean(R.bool.pref_intonation_default)));
            speechController.setSpeechPitch(DefaultPrefsProvider.getFloat(prefs, res,
                    R.string.pref_speech_pitch_key, R.string.pref_speech_pitch_default));
            speechController.setSpeechRate(rate);
            speechController.setUseAudioFocus(userSettings.audioFocus);
            speechController.setInCallVolume(userSettings.incallVolume);
            speechController.setUseAccessibilityVolume(userSettings.useAccessibilityStream);

            // 朗读音量未与系统分离时，由应用自行设置朗读音量
            if (!FocusStateChecker.isAccessibilityVolumeSeparate(this)) {
                // The stored percentage is divided by 100, e.g. 80 becomes 0.8.
                speechController.setSpeechVolume(DefaultPrefsProvider.getInt(prefs, res,
                        R.string.pref_speech_volume_key, R.string.pref_speech_volume_default) / 100.0F);
            }
        }

        if (globalVariables != null) {
            globalVariables.setSpeechRate(rate);
            globalVariables.setUseAudioFocus(userSettings.audioFocus);
            globalVariables.setSelfRefreshFocus(userSettings.selfRefreshFocus);
        }

        try {
            // A non-numeric echo value throws, is ignored, and leaves the previous echo setting in
            // place.
            int echoValue = Integer.parseInt(DefaultPrefsProvider.getStringByKey(boyhoodPrefs, res,
                    res.getString(R.string.pref_keyboard_echo_key),
                    res.getString(R.string.pref_keyboard_echo_default)));
            keyboardEchoController.setKeyboardEcho(echoValue);
        } catch (Exception e) {
        }

        if (speakPasswordController != null) {
            speakPasswordController.refreshHeadphoneState();
        }

        FeedbackController feedback = feedbackController;
        if (feedback != null) {
            feedback.setHapticEnabled(userSettings.gestureVibration);
            feedbackController.setAuditoryEnabled(userSettings.gestureSound);
            // An empty sound path disables earcons; any non-empty path enables them and also names
            // the theme.
            boolean isEarcons = userSettings.soundPath.length() > 0;
            feedbackController.setEarconsEnabled(isEarcons);
            feedbackController.setEarconTheme(userSettings.soundPath);
            feedbackController.setSoundVolume(userSettings.soundVolume);
            feedbackController.setUseAccessibilityVolume(userSettings.useAccessibilityStream);
        }

        if (compositor != null) {
            boolean speakCollectionInfo = DefaultPrefsProvider.getBooleanByKey(boyhoodPrefs, res,
                    res.getString(R.string.pref_speak_container_element_positions_key),
                    res.getBoolean(R.bool.pref_speak_container_element_positions_default));
            compositor.setSpeakCollectionInfo(speakCollectionInfo);

            boolean speakRole = DefaultPrefsProvider.getBooleanByKey(boyhoodPrefs, res,
                    res.getString(R.string.pref_speak_roles_key),
                    res.getBoolean(R.bool.pref_speak_roles_default));
            compositor.setSpeakRoles(speakRole);

            String descOrder = DefaultPrefsProvider.getString(boyhoodPrefs, res,
                    R.string.pref_node_desc_order_key,
                    R.string.pref_node_desc_order_default);
            // The stored order string is turned into the compositor's numeric order.
            compositor.setDescriptionOrder(parseDescriptionOrder(res, descOrder));

            boolean speakElementIds = DefaultPrefsProvider.getBoolean(boyhoodPrefs, res,
                    R.string.pref_speak_element_ids_key, R.bool.pref_speak_element_ids_default);
            TtsConfig.getInstance().setSpeakElementIds(speakElementIds);

            compositor.setSpeakElementIds(speakElementIds);
            // refreshSettings runs after all the compositor setters above.
            compositor.refreshSettings();
        }

        if (inCallManager != null) {
            // Each call also unpauses the in-call manager.
            inCallManager.setPaused(false);
            inCallManager.setAnnounceCaller(userSettings.speakCallNumber);
            // The call screen comes up for the custom in-call gestures (2; the settings screen
            // offers 0 system and 2 custom), which InCallGesture handles (see the boyhood listener).
            inCallManager.setUseInCallGesture(userSettings.incallGesture == 2);
            inCallManager.setProximityEnabled(userSettings.callSensor);
            inCallManager.setKeyMode(userSettings.speakIncallNumber);
            inCallManager.setVibrate(userSettings.inCallNotice);
        }
    }

    public void suspendOrConfirm(EventHandler.Callback callback) {
        // Shows the confirmation dialog while its preference is on; otherwise suspends at once.
        if (DefaultPrefsProvider.getBoolean(prefs, getResources(), R.string.pref_show_suspension_confirmation_dialog,
                R.bool.pref_show_suspension_confirmation_dialog_default)) {
            showSuspendConfirmationDialog();
        } else {
            suspendWithNotification(callback);
        }
    }

    /**
     * 延迟恢复之前保存的焦点节点。
     *
     * @param delayInMilliSecond 延迟时间
     * @param callback           事件回调
     */
    public void resetFocusedNodeDelayed(long delayInMilliSecond, final EventHandler.Callback callback) {
        // After the delay, refreshes the saved focus node and picks one of three ways to put focus
        // back; focusStore is released at the end, so each saved snapshot is used at most once.
        Logger.debugFormat(TAG, "resetFocusedNode, delay: %d", delayInMilliSecond);
        mainHandler.postDelayed(new Runnable() {
            @Override
            @SuppressLint("InlinedApi")
            public void run() {
                AccessibilityNodeInfoCompat saveNode = focusStore.getFocusNode();
                // With nothing saved it returns before releaseNodes.
                if (saveNode == null) {
                    Logger.debug(TAG, "resetFocusedNode, save node is null.");
                    return;
                }

                AccessibilityNodeInfoCompat refreshNode = NodeUtils.refreshNode(saveNode);
                if (refreshNode != null) {
                    // The node lost focus: the cursor state and pending actions are restored and
                    // focus is set again.
                    if (!refreshNode.isAccessibilityFocused()) {
                        Logger.debugFormat(TAG, "resetFocusedNode, Restore accessibility focus: %s", refreshNode);
                        cursorController.restoreCursorState(focusStore.getSourceRoot(), refreshNode, false, callback);
                        focusStore.performPendingActions(callback);
                        NodeActions.performAction(refreshNode,
                                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback);
                    } else if (SdkCheck.supportsMagnification()
                            && (focusStore.getEditNode() != null)
                            && refreshNode.getWindow() == null) {
                        // The node still has focus but its window is gone while an edit node was
                        // saved, so focus is restored 250 ms later in the edit node's window;
                        // restoreAccessibilityFocus copies both nodes before releaseNodes below
                        // runs.
                        Logger.debug(TAG, "resetFocusedNode, saved node is anchored, but its window has disappeared.");
                        cursorController.restoreCursorState(focusStore.getSourceRoot(), refreshNode, false, callback);
                        focusStore.performPendingActions(callback);
                        restoreAccessibilityFocus(focusStore.getFocusNode(), focusStore.getEditNode(), 250L, callback);
                    } else {
                        // Otherwise focus is cleared and set again on the same node.
                        Logger.debug(TAG, "resetFocusedNode, saved node already has accessibility focused.");
                        Logger.debugFormat(TAG, "resetFocusedNode, clear accessibility focus: %b.",
                                NodeActions.performAction(refreshNode,
                                        AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, callback));
                        Logger.debugFormat(TAG, "resetFocusedNode, reset accessibility focus: %b.",
                                NodeActions.performAction(refreshNode,
                                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, callback));
                    }
                    refreshNode.recycle();
                } else {
                    Logger.debug(TAG, "resetFocusedNode, refreshNode failed.");
                }
                focusStore.releaseNodes();
            }
        }, delayInMilliSecond);
    }

    public RingerModeAndScreenMonitor getRingerModeAndScreenMonitor() {
        // Getters of this form throw instead of returning null, so callers get a usable object or
        // an exception.
        if (ringerModeAndScreenMonitor == null) {
            throw new RuntimeException("mRingerModeAndScreenMonitor has not been initialized");
        }
        return ringerModeAndScreenMonitor;
    }

    public AccessibilityNodeInfoCompat getLastFocusNode() {
        // Returns a copy the caller must recycle; the cached node stays until
        // setEventFocusPending(true) recycles it.
        if (lastFocusNode == null) {
            lastFocusNode = AccessibilityFocusFinder.getFocusedNode(this, false);
        }
        if (lastFocusNode != null) {
            return AccessibilityNodeInfoCompat.obtain(lastFocusNode);
        }
        return null;
    }

    /**
     * 恢复朗读。
     *
     * @param callback 事件回调
     */
    public void resumeFeedback(EventHandler.Callback callback) {
        // Set before the guards, so even a rejected call makes the next suspension resume on
        // screen-on again.
        resumeOnScreenOn = true;

        if (!suspended) {
            AppLog.log(this, Log.ERROR, "Attempted to resume BaoyiReading when not suspended.");
            return;
        }

        if (isServiceActive()) {
            AppLog.log(this, Log.ERROR, "Attempted to resume BaoyiReading when not suspended.");
            return;
        }
        suspended = false;
        DefaultPrefsProvider.putBooleanByKey(prefs, getString(R.string.pref_suspended), false);
        // The resume receiver is removed before setupServiceInfo runs, and the notification
        // cancelled below uses id 1001, the id suspendWithNotification posted.
        unregisterReceiver(resumeFeedbackReceiver);
        setupServiceInfo();
        compositor.handleEvent(1073741827, callback);
        // 取消暂停通知
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
    }

    public void saveFocusedNode() {
        // Any previous snapshot is released first, and the cursor node is recycled after
        // focusStore records it.
        focusStore.releaseNodes();
        AccessibilityNodeInfoCompat focusedNode = cursorController.getCursor();
        if (focusedNode != null) {
            Logger.debugFormat(TAG, "saveFocusedNode, focused node: %s", focusedNode);
            focusStore.onFocusChanged(focusedNode, cursorController.getCursorState(focusedNode), this);
            focusedNode.recycle();
        } else {
            Logger.debug(TAG, "saveFocusedNode, not found focused node.");
        }
    }

    public Speaker getSpeechController() {
        if (speechController == null) {
            throw new RuntimeException("mSpeechController has not been initialized");
        }
        return speechController;
    }

    public void setEventFocusPending(boolean stale) {
        // true also drops the cached last focus node; false only clears the stale mark, so the
        // next root request reuses the cache.
        rootNodeStale = stale;
        if (stale) {
            if (lastFocusNode != null) {
                NodeUtils.recycleNodes(lastFocusNode);
                lastFocusNode = null;
            }
        }
    }

    public void setVibrationEnabled(boolean enabled) {
        if (ringerController != null) {
            ringerController.setVibrationEnabled(enabled);
        }
    }

    public void restoreServiceFlags() {
        // Two separate steps: a pending cursor gesture with exploration off triggers a back
        // action, and saved flags are written back only when exploration is not paused, speech is
        // not suspended, the user wants touch exploration and flags were saved.
        if (pendingCursorGesture && !isTouchExplorationEnabled()) {
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            pendingCursorGesture = false;
        }
        if (!pausedTouchExploration && !suspended && userSettings.touchExplore && savedServiceFlags >= 0) {
            AccessibilityServiceInfo info = getServiceInfo();
            if (info != null) {
                info.flags = savedServiceFlags;
                setServiceInfo(info);
            }
        }
    }

    /**
     * On a focused node of role 10 outside a call, volume down scrolls backward and any other key
     * scrolls forward, and the key goes no further. An exception also returns without passing the
     * key on. Otherwise adjustVolume handles the key.
     */
    public void performTouchAction(int keyCode) {
        AccessibilityNodeInfoCompat focusedNode = cursorController.getCursor();
        if (focusedNode != null) {
            try {
                // 编辑框获得焦点且不在通话中时，用音量键滚动
                if (NodeRoles.getRole(focusedNode) == 10 && !isAudioInCommunication()) {
                    NodeActions.performAction(focusedNode,
                            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                                    ? AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD
                                    : AccessibilityNodeInfo.ACTION_SCROLL_FORWARD,
                            EventHandler.EMPTY_CALLBACK);
                    focusedNode.recycle();
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        // Reached when there is no cursor node or its role check fails.
        shortcutProcessor.adjustVolume(keyCode);
    }

    /**
     * @return {@code true} 表示事件应被丢弃
     */
    public boolean filterEvent(AccessibilityEvent event) {
        // Returns true to drop the event. Clicks and long clicks are never dropped here. Hover
        // events set hovering, and touch start and end set microphoneActive. While touching, types
        // outside the listed cases are dropped; content changes are dropped while hovering and,
        // while touching, unless bit 0x40 or a state description changed. E.g. a content change
        // with mask 1 during a touch marks focus pending and is dropped.
        int eventType = event.getEventType();
        if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED
                && eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            switch (eventType) {
                case AccessibilityEvent.TYPE_VIEW_SELECTED:
                case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START:
                case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END:
                case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                    break;
                case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                    hovering = true;
                    break;
                case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                    hovering = false;
                    break;
                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    if (hovering) {
                        return true;
                    }
                    if ((event.getContentChangeTypes() & 0x40) != 0 || EventTextUtil.isStateDescriptionChange(event)
                            || !microphoneActive) {
                        break;
                    }
                    if (event.getContentChangeTypes() != 0) {
                        // Dropped changes still mark the root as stale, so later lookups refetch
                        // it.
                        setEventFocusPending(true);
                    }
                    return true;
                case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                    microphoneActive = true;
                    // Touch start also clears the just-activated flag in globalVariables.
                    globalVariables.setJustMicrophoneActivated(false);
                    break;
                case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                    microphoneActive = false;
                    break;
                default:
                    if (microphoneActive) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    public boolean tryOpenNodeActions() {
        // Returns whether a node action menu opened for the cursor node; with no cursor node it
        // returns false.
        AccessibilityNodeInfoCompat focused = getCursorController().getCursor();
        if (focused == null) {
            return false;
        }
        if (new NodeActionMenu(this, globalVariables, inputHistory, focusCursor).tryOpen(focused)) {
            return true;
        }
        return false;
    }

    public void handleEditNodeAction() {
        // The focus is saved before the editor handler opens so it can be restored later; a node
        // that is not an editor is announced instead.
        EditTextHandler editNodeHandler = new EditTextHandler(this, globalVariables, inputHistory, focusCursor);
        saveFocusedNode();
        AccessibilityNodeInfoCompat node = getCursorController().getCursor();
        if (editNodeHandler.prepare(node)) {
            editNodeHandler.show();
        } else {
            announce(getString(R.string.current_node_is_not_editor_tip), 2, 0);
        }
        if (node != null) {
            try {
                node.recycle();
            } catch (Exception e) {
            }
        }
    }

    public void showNodeActions() {
        // With no cursor node it announces and returns before saving focus.
        NodeActionMenu menu = new NodeActionMenu(this, globalVariables, inputHistory, focusCursor);
        AccessibilityNodeInfoCompat node = getCursorController().getCursor();
        if (node == null) {
            announce(getString(R.string.show_node_actions_no_focus_node), 2, 0);
            return;
        }
        saveFocusedNode();
        if (menu.prepare(node)) {
            menu.show();
        } else {
            announce(getString(R.string.show_node_actions_no_action), 2, 0);
        }
        try {
            node.recycle();
        } catch (Exception e) {
        }
    }

    public void stopSpeech() {
        if (speechController != null) {
            speechController.stopAll();
        }
    }

    public void showZenleRia(boolean fromGesture) {
        // When the floating menu is up and exploration is off, ServiceEvent 1001 is posted
        // instead; otherwise the rotor is created on first use and toggled, but only once
        // inCallManager exists.
        if (floatingMenuShown && !isTouchExplorationEnabled()) {
            EventBus.getDefault().post(new ServiceEvent(1001));
        } else if (inCallManager != null) {
            if (zenleRia == null) {
                zenleRia = new ZenleRia();
            }
            zenleRia.toggleMenu(this, fromGesture);
        }
    }

    public void showTutorial() {
        // A tutorial already showing is left as it is.
        if (isTutorialShowing()) {
            return;
        }
        if (tutorialController == null || tutorialController.get() == null) {
            tutorialController = new SoftReference<>(new TutorialController(this, windowsDelegate.getWindowState()));
        }
        tutorialController.get().show();
    }

    public boolean showTutorialIfNecessary() {
        // Skips limited devices. Starts the tutorial when the device is not provisioned or the
        // user is new, on touch screens with exploration allowed. A missing device_provisioned
        // setting counts as provisioned, so a provisioned device whose first_time_user is false
        // returns false.
        if (FocusStateChecker.getInstance(this).isLimitedDevice()) {
            return false;
        }
        boolean deviceProvisioned = Settings.Secure.getInt(getContentResolver(), "device_provisioned", 1) != 0;
        boolean firstTimeUser = isFirstTimeUser();
        Logger.infoFormat(TAG, "showTutorialIfNecessary() isDeviceProvisioned: %b, isFirstTimeUser: %b.",
                deviceProvisioned, firstTimeUser);
        if (deviceProvisioned && !isFirstTimeUser()) {
            Logger.info(TAG, "Do not start tutorial activity.");
            return false;
        }
        if (getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH
                && explorePreferenceEnabled) {
            Intent intent = new Intent();
            intent.setClass(this, AccessibilityTutorialCategoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.wellelor.screenreader.tutorialSource", "service");
            try {
                Logger.info(TAG, "Starting tutorial activity.");
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.infoFormat(TAG, "Start tutorial activity failed: %s.", e);
                return false;
            }
        }
        return false;
    }

    public void announce(String text, int queueMode, int flags) {
        if (getSpeechController() != null)
            getSpeechController().speak(text, queueMode, flags, null, null);
    }

    public boolean isTutorialShowing() {
        if (tutorialController != null && tutorialController.get() != null) {
            return tutorialController.get().isShowing();
        }
        return false;
    }

    public void handleCurrentFocus() {
        // Shows the cursor or input-cursor node in the focus viewer and recycles it afterwards.
        if (focusNodeViewer != null) {
            CursorController controller = cursorController;
            if (controller != null) {
                AccessibilityNodeInfoCompat focusedNode = controller.getCursorOrInputCursor();
                if (focusedNode != null) {
                    focusNodeViewer.show(focusedNode);
                    NodeUtils.recycleNodes(focusedNode);
                }
            }
        }
    }

    /**
     * 暂停朗读并显示可用于恢复的通知。
     *
     * @param callback 事件回调
     */
    public void suspendWithNotification(EventHandler.Callback callback) {
        // Order matters: the flag and preference are set, the resume receiver is registered,
        // suspendService removes receivers and cancels every notification, and only then is the
        // resume notification posted, so that cancelAll does not remove it. A call when not
        // running is logged and ignored.
        if (!isServiceActive()) {
            AppLog.log(this, Log.ERROR, "Attempted to suspend BaoyiReading while already suspended.");
            return;
        }

        suspended = true;
        DefaultPrefsProvider.putBooleanByKey(prefs, getString(R.string.pref_suspended), true);
        feedbackController.playAuditory(R.raw.paused_feedback);
        // suspendService repeats this call; the second is a no-op because the flag is already
        // clear.
        if (explorePreferenceEnabled) {
            setTouchExplorationFlag(false);
        }
        if (cursorController != null) {
            try {
                // A SecurityException while clearing the cursor is logged and the suspension goes
                // on.
                cursorController.clearCursor(callback);
            } catch (SecurityException se) {
                AppLog.log(this, Log.ERROR, "Unable to clear cursor");
            }
        }

        speechQueue.clear();
        IntentFilter resumeFeedbackFilter = new IntentFilter();
        resumeFeedbackFilter.addAction("com.wellelor.screenreader_huawei.RESUME_FEEDBACK");
        // Screen on resumes by the resume-mode preference, except after the shortcut's suspension,
        // which says it does not resume by itself.
        if (resumeOnScreenOn) {
            resumeFeedbackFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        registerReceiver(resumeFeedbackReceiver, resumeFeedbackFilter,
                "com.wellelor.screenreader_huawei.permission.VOICEBACK", null);
        suspendService();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("com.wellelor.screenreader.suspend", "ChannelSuspend",
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);

        Intent resumeIntent = new Intent();
        resumeIntent.setAction("com.wellelor.screenreader_huawei.RESUME_FEEDBACK");
        resumeIntent.setPackage(getPackageName());
        // The notification sends the same RESUME_FEEDBACK broadcast to this package, so tapping it
        // reaches resumeFeedbackReceiver.
        PendingIntent resumeBaoyiReadingIntent = PendingIntent.getBroadcast(this, 0, resumeIntent,
                PendingIntent.FLAG_IMMUTABLE);
        // Id 1001 is the one resumeFeedback cancels.
        notificationManager.notify(1001, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.notification_title_baoyireading_suspended))
                .setContentText(getString(R.string.notification_message_baoyireading_suspended))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_stat_info)
                .setContentIntent(resumeBaoyiReadingIntent)
                .setAutoCancel(true)
                .setWhen(0L)
                .setChannelId("com.wellelor.screenreader.suspend")
                .build());
        compositor.handleEvent(1073741826, callback);
    }

    @Override
    public void interruptAllFeedback(boolean stopTtsSpeechCompletely) {
        // Stops continuous reading if active, then interrupts speech and the other feedback.
        Logger.debugFormat(TAG, "interruptAllFeedback: %b.", stopTtsSpeechCompletely);
        if ((fullScreenReadController != null) && fullScreenReadController.isActive()) {
            fullScreenReadController.stop();
        }
        if (speechController != null) {
            speechController.interrupt(stopTtsSpeechCompletely);
        }
        FeedbackController feedback = feedbackController;
        if (feedback != null) {
            feedback.interrupt();
        }
    }

    public void clearLastFocusNode() {
        // Releases windowSourceNode, the source of the last accessibility focus event.
        if (windowSourceNode != null) {
            NodeUtils.recycleNodes(windowSourceNode);
            windowSourceNode = null;
        }
    }

    public void suspendFromSettings(boolean resumeOnScreenOn) {
        // false keeps screen-on out of the resume receiver's filter, so only the notification or
        // another resumeFeedback call brings speech back.
        this.resumeOnScreenOn = resumeOnScreenOn;
        suspendWithNotification(null);
    }

    public boolean isTouchExplorationEnabled() {
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        return (serviceInfo != null)
                && ((serviceInfo.flags & AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE) != 0);
    }

    public void deferResumeFeedback(EventHandler.Callback callback) {
        // Before connection the resume is remembered and replayed by onServiceConnected.
        if (serviceState == 0) {
            deferredResume = true;
        } else {
            handleResumeFeedback(callback);
        }
    }

    public void toggleDimScreen() {
        DimScreenController controller = dimScreenController;
        if (controller == null) {
            return;
        }
        if (controller.isDimmingEnabled()) {
            dimScreenController.disableDimming();
        } else {
            dimScreenController.enableDimming();
        }
    }

    @Override
    public boolean processKeyEvent(KeyEvent event) {
        // Each key goes to the handlers in list order; while not running, only handlers that
        // process when suspended are asked. The first to return true consumes the key and closes
        // the callback; if none does, the method returns false.
        EventHandler eventHandler = EventHandler.getInstance();
        EventHandler.Callback callback = eventHandler.onKeyEventReceived(event);
        for (KeyHandler handler : keyHandlers) {
            // 服务暂停时只交给声明在暂停状态下也处理按键的 handler
            if ((!isServiceActive() && !handler.processWhenServiceSuspended()) || !handler.onKeyEvent(event, callback)) {
                continue;
            }
            eventHandler.onHandlerDone(callback);
            return true;
        }
        return false;
    }

    public void hideTutorial() {
        if (tutorialController != null && tutorialController.get() != null) {
            tutorialController.get().dismiss();
        }
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        // Screen on reports activity, then resumes suspended speech in screen-on mode, re-enables
        // paused exploration, or writes saved flags back and sends the exploration message a
        // second later; keyguard mode is left to resumeFeedbackReceiver. Screen off clears the
        // gesture and input flags, closes the tutorial, rotor and call screen, stops the camera
        // guide and forgets saved flags. Exceptions on either path are logged.
        Logger.infoFormat(TAG, "Screen state change, screen on: %b", screenOn);
        if (screenOn) {
            try {
                this.screenOn = true;
                bindingHelper.reportDailyActive();
                if (resumeOnScreenOn) {
                    if (suspended) {
                        // A suspended service in keyguard or manual mode stays suspended here.
                        if (getString(R.string.resume_screen_on).equals(resumeMode)) {
                            resumeFeedback(null);
                        }
                    } else if (pausedTouchExploration) {
                        enableTouchExploration();
                    } else if (savedServiceFlags >= 0) {
                        AccessibilityServiceInfo info = getServiceInfo();
                        if (info != null) {
                            info.flags = savedServiceFlags;
                            setServiceInfo(info);
                            mainHandler.sendEmptyMessageDelayed(MSG_ENABLE_TOUCH_EXPLORATION, 1000L);
                        }
                    }
                } else if (savedServiceFlags >= 0) {
                    AccessibilityServiceInfo info = getServiceInfo();
                    if (info != null) {
                        info.flags = savedServiceFlags;
                        setServiceInfo(info);
                        mainHandler.sendEmptyMessageDelayed(MSG_ENABLE_TOUCH_EXPLORATION, 1000L);
                    }
                }
                if (inCallManager != null) {
                    inCallManager.checkCallState();
                }
            } catch (Exception e) {
                DeviceUtils.log("handleScreenStateChange-ON", e.toString());
            }
        } else {
            try {
                this.screenOn = false;
                gestureBlocked = false;
                inputAllowed = false;
                dismissTutorialWindow();
                if (huaweiAiProcessor != null) {
                    Logger.info("ScreenReaderAI", "Stop camera AI when screen off.");
                    huaweiAiProcessor.stopCameraGuide();
                }
                // Forgetting the flags keeps the next screen-on from restoring flags saved before
                // this screen-off.
                savedServiceFlags = -1;
                if (inCallManager != null && inCallManager.checkCallState() && inCallManager.isInCall()) {
                    inCallManager.hideCallScreen();
                }
                if (zenleRia != null && (zenleRia.isDialogShowing() || zenleRia.isRotorShowing())) {
                    zenleRia.dismissDialog();
                    zenleRia.resetAndHide();
                }
            } catch (Exception e) {
                DeviceUtils.log("handleScreenStateChange-OFF", e.toString());
            }
        }
    }

    @Subscribe
    public void onServiceEvent(ServiceEvent event) {
        // Receives EventBus posts once onCreate has registered the service. The coordinate events
        // need every coordinate non-negative; otherwise they do nothing.
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 1002:
                floatingMenuShown = false;
                break;
            case 1003: {
                final int x = event.getX();
                final int y = event.getY();
                if (x >= 0 && y >= 0) {
                    // Exploration is turned off before the 200 ms delay and back on when the tap
                    // completes or is cancelled.
                    setTouchExploration(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The y coordinate is shifted by the status bar height, e.g. y 100
                            // with a 72-pixel bar taps at 172.
                            int statusBarHeight = ScreenUtils.getStatusBarHeight(getApplicationContext());
                            performTap(x, y + statusBarHeight, new AccessibilityService.GestureResultCallback() {
                                @Override
                                public void onCancelled(GestureDescription description) {
                                    super.onCancelled(description);
                                    setTouchExploration(true);
                                }

                                @Override
                                public void onCompleted(GestureDescription description) {
                                    super.onCompleted(description);
                                    setTouchExploration(true);
                                }
                            });
                        }
                    }, 200L);
                    break;
                }
                return;
            }
            case 1004:
                getFeedbackController().playAuditory(R.raw.notification_state_changed);
                break;
            case 1005:
                granularityOverride = CursorGranularity.CHARACTER.value;
                break;
            case 1006:
                granularityOverride = -1;
                break;
            case 1007: {
                final int x = event.getX();
                final int y = event.getY();
                if (x >= 0 && y >= 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Here exploration is turned off inside the delayed task just before
                            // the tap, and the coordinates are used as given.
                            setTouchExploration(false);
                            performTap(x, y, new AccessibilityService.GestureResultCallback() {
                                @Override
                                public void onCancelled(GestureDescription description) {
                                    super.onCancelled(description);
                                    Logger.info(TAG, "dispatchGesture cancelled.");
                                    setTouchExploration(true);
                                }

                                @Override
                                public void onCompleted(GestureDescription description) {
                                    super.onCompleted(description);
                                    Logger.info(TAG, "dispatchGesture completed.");
                                    setTouchExploration(true);
                                }
                            });
                        }
                    }, 200L);
                    break;
                }
                return;
            }
            case 1008: {
                final int x = event.getX();
                final int y = event.getY();
                final int endX = event.getEndX();
                final int endY = event.getEndY();
                // All four coordinates must be non-negative for the swipe to be scheduled.
                if (x >= 0 && y >= 0 && endX >= 0 && endY >= 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTouchExploration(false);
                            dispatchQuickSwipe(x, y, endX, endY, new AccessibilityService.GestureResultCallback() {
                                @Override
                                public void onCancelled(GestureDescription description) {
                                    super.onCancelled(description);
                                    setTouchExploration(true);
                                }

                                @Override
                                public void onCompleted(GestureDescription description) {
                                    super.onCompleted(description);
                                    setTouchExploration(true);
                                }
                            });
                        }
                    }, 200L);
                    break;
                }
                return;
            }
            default:
                break;
        }
    }

    public void handleUriCommand(String uri) {
        // Runs the rotor function named by a URI. A focus restore is scheduled 150 ms ahead; a
        // synchronous function runs at once with the saved focus node, still held because the
        // restore has not fired, while an async one runs after 1000 ms with no node. Pending
        // speech settings are cleared only when the function returns without throwing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        final RotorFunction rotorFunc = FunctionLoader.createFunction(uri);
        if (rotorFunc == null) {
            return;
        }
        resetFocusedNodeDelayed(150L, EventHandler.EMPTY_CALLBACK);
        globalVariables.setFlag(3);
        RecentFlags.getInstance().setFlag(6);
        if (rotorFunc.isAsync()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        rotorFunc.run(ScreenReaderService.this, null);
                        clearPendingSpeechSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000L);
        } else {
            try {
                TextSelectionTracker store = focusStore;
                rotorFunc.run(this, store != null ? store.getFocusNode() : null);
                clearPendingSpeechSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        // Refetches the root only when it is marked stale or nothing is cached; a failed fetch
        // keeps the old cache and the stale mark. Callers get a copy, so recycling it leaves the
        // cache intact.
        if (rootNodeStale || cachedRootNode == null) {
            try {
                cachedRootNode = super.getRootInActiveWindow();
                rootNodeStale = false;
            } catch (Exception e) {
            }
        }
        AccessibilityNodeInfo root = cachedRootNode;
        return root == null ? null : AccessibilityNodeInfo.obtain(root);
    }

    @Override
    public List<AccessibilityWindowInfo> getWindows() {
        List<AccessibilityWindowInfo> windows;
        // Where magnification is unsupported, an exception from the framework becomes an empty
        // list; elsewhere it propagates to the caller.
        if (!SdkCheck.supportsMagnification()) {
            try {
                windows = super.getWindows();
            } catch (Exception e) {
                AppLog.log(this, Log.ERROR, "Exception occurred at AccessibilityService#getWindows(): %s", e);
                return new ArrayList<>();
            }
        } else {
            windows = super.getWindows();
        }
        return windows;
    }

    public void onUserLocked() {
        // Marks speech as locked and tells the label manager.
        speechController.setUserUnlocked(false);
        if (labelManager != null) {
            labelManager.onUserLocked();
        }
    }

    public Analytics getAnalytics() {
        if (analytics == null) {
            throw new RuntimeException("mAnalytics has not been initialized");
        }
        return analytics;
    }

    public Compositor getCompositor() {
        if (compositor == null) {
            throw new RuntimeException("mCompositor has not been initialized");
        }
        return compositor;
    }

    public void enableTouchExploration() {
        setTouchExploration(true);
        pausedTouchExploration = false;
    }

    public void disableTouchExploration() {
        setTouchExploration(false);
        // Exploration stays paused until enableTouchExploration or a screen-on, and the pause is
        // announced.
        pausedTouchExploration = true;
        announce(getString(R.string.rotor_pause_touch_exploration), 2, 0);
    }

    public CursorController getCursorController() {
        if (cursorController == null) {
            throw new RuntimeException("mCursorController has not been initialized");
        }
        return cursorController;
    }

    /**
     * 在焦点节点中心模拟点击。
     */
    @TargetApi(24)
    public void clickFocusedNode() {
        // Taps the centre of the cursor or input-cursor node, e.g. bounds left 100, top 200, right
        // 300, bottom 260 give (200, 230); a node with a negative edge is not tapped. Exploration
        // goes off before the 200 ms delay and returns after the tap unless a cursor gesture is
        // pending or gestures are blocked.
        AccessibilityNodeInfoCompat node = null;
        if (cursorController != null) {
            node = cursorController.getCursorOrInputCursor();
        }
        if (node == null) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        if (rect.top >= 0 && rect.left >= 0 && rect.right >= 0 && rect.bottom >= 0) {
            final int centerX = rect.centerX();
            final int centerY = rect.centerY();
            NodeUtils.recycleNodes(node);
            setTouchExploration(false);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performTap(centerX, centerY, new AccessibilityService.GestureResultCallback() {
                        @Override
                        public void onCancelled(GestureDescription description) {
                            super.onCancelled(description);
                            if (!pendingCursorGesture && !gestureBlocked) {
                                setTouchExploration(true);
                            }
                        }

                        @Override
                        public void onCompleted(GestureDescription description) {
                            super.onCompleted(description);
                            if (!pendingCursorGesture && !gestureBlocked) {
                                setTouchExploration(true);
                            }
                        }
                    });
                }
            }, 200L);
        }
    }

    public DimScreenController getDimScreenController() {
        if (dimScreenController == null) {
            throw new RuntimeException("mDimScreenController has not been initialized");
        }
        return dimScreenController;
    }

    public FeedbackController getFeedbackController() {
        if (feedbackController == null) {
            throw new RuntimeException("mFeedbackController has not been initialized");
        }
        return feedbackController;
    }

    /**
     * 在焦点节点中心模拟长按。
     */
    @TargetApi(24)
    public void longPressFocusedNode() {
        // The same steps as clickFocusedNode, with a long press in place of the tap.
        AccessibilityNodeInfoCompat node = null;
        if (cursorController != null) {
            node = cursorController.getCursorOrInputCursor();
        }
        if (node == null) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        if (rect.top >= 0 && rect.left >= 0 && rect.right >= 0 && rect.bottom >= 0) {
            final int centerX = rect.centerX();
            final int centerY = rect.centerY();
            NodeUtils.recycleNodes(node);
            setTouchExploration(false);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performLongPress(centerX, centerY, new AccessibilityService.GestureResultCallback() {
                        @Override
                        public void onCancelled(GestureDescription description) {
                            super.onCancelled(description);
                            if (!pendingCursorGesture && !gestureBlocked) {
                                setTouchExploration(true);
                            }
                        }

                        @Override
                        public void onCompleted(GestureDescription description) {
                            super.onCompleted(description);
                            if (!pendingCursorGesture && !gestureBlocked) {
                                setTouchExploration(true);
                            }
                        }
                    });
                }
            }, 200L);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Each event passes filterEvent, then shouldDropEvent, then type-specific bookkeeping and
        // the in-call gesture handler, and finally the dispatcher inside an EventHandler callback.
        Logger.logEvent("AccessibilityEvent", event);
        if (filterEvent(event)) {
            Logger.debug("AccessibilityEvent", "Event has been dropped when user is touching on the screen.");
            return;
        }
        if (shouldDropEvent(event)) {
            Logger.debug("AccessibilityEvent", "Event has been dropped.");
            return;
        }

        int eventType = event.getEventType();
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // The power-off window check comes first; when it consumes the event nothing else
            // runs.
            if (handlePowerOffWindowEvent(event)) {
                return;
            }
            // Any window change marks the cached root and last focus node stale and drops the
            // saved window source node.
            setEventFocusPending(true);
            if (windowSourceNode != null) {
                NodeUtils.recycleNodes(windowSourceNode);
                windowSourceNode = null;
            }
        } else if (eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            setEventFocusPending(true);
        }

        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (windowSourceNode != null) {
                NodeUtils.recycleNodes(windowSourceNode);
            }
            // The latest focus event's source replaces the previous one, which is recycled.
            windowSourceNode = NodeUtils.toCompat(event.getSource());
        } else if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            if (event.getContentChangeTypes() != 0) {
                setEventFocusPending(true);
            }
            // While speech is playing, content changes mark the root stale but are not dispatched.
            if ((speechController != null) && speechController.isSpeaking()) {
                return;
            }
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            // A click cancels any pending single tap in the touch exploration processor.
            touchExplorationProcessor.cancelSingleTap();
        }
        EventHandler eventHandler = EventHandler.getInstance();
        EventHandler.Callback callback = eventHandler.onEventReceived(event);
        InCallGesture gestureHandlerInCall = inCallGestureHandler;
        if (gestureHandlerInCall != null && EventTextUtil.matchesEventMask(event, gestureHandlerInCall.getEventMask())) {
            // The in-call handler gets matching events with an empty callback, in addition to the
            // dispatcher.
            inCallGestureHandler.onAccessibilityEvent(event, EventHandler.EMPTY_CALLBACK);
        }

        eventDispatcher.dispatchEvent(event, callback);

        eventHandler.onHandlerDone(callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Orientation changes are passed on only while running; the tutorial is dismissed on every
        // change, emoji speech is turned off when unsupported, and an open rotor is closed and
        // reopened for the new configuration.
        if (isServiceActive()) {
            if (orientationMonitor != null) {
                orientationMonitor.onConfigurationChanged(newConfiguration);
            }
        }

        Logger.infoFormat(TAG, "onConfigurationChanged: %s", newConfiguration);
        dismissTutorialWindow();
        if (userSettings.speakEmoji && !EmojiSupport.isSupported()) {
            PreferenceSettings.putBoolean(this, "speak_emoji", false);
        }
        if (zenleRia != null && (zenleRia.isDialogShowing() || zenleRia.isRotorShowing())) {
            zenleRia.dismissDialog();
            zenleRia.resetAndHide();
            zenleRia.toggleMenu(this, false);
        }
    }

    @Override
    public void onCreate() {
        // Order matters: instance and state 0 first, then preferences and the crash handler,
        // boyhood settings so userSettings exists, the dispatcher so addHandler works, AI support
        // so initComponents can add its processor, and finally the components and the key and
        // EventBus registrations. The service info itself is written later in onServiceConnected.
        super.onCreate();
        if (DebugFlags.LOGGING) {
            Logger.setEnabled(true);
        } else {
            Logger.setEnabled(false);
        }
        Logger.infoFormat(TAG, "Service has created. ScreenReader version: %s, code: %d", "14.2.0.301", 140200301);

        if (SdkCheck.supportsMagnification()) {
            magnificationListener = new AccessibilityService.MagnificationController.OnMagnificationChangedListener() {
                // Starts at 1.0; a change to 2.0 records 1.0 as last and 2.0 as current, and a
                // repeat of the same scale is ignored.
                private float lastScale = 1.0f;

                @Override
                public void onMagnificationChanged(AccessibilityService.MagnificationController controller,
                        Region region, float scale, float centerX, float centerY) {
                    if (scale == lastScale) {
                        return;
                    }
                    globalVariables.setScreenMagnificationLastScale(lastScale);
                    globalVariables.setScreenMagnificationCurrentScale(scale);
                    lastScale = scale;
                    if (mainHandler != null) {
                        // The compositor is told 200 ms after the change.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                compositor.handleEvent(1073741861, EventHandler.EMPTY_CALLBACK);
                            }
                        }, 200L);
                    } else {
                        compositor.handleEvent(1073741861, EventHandler.EMPTY_CALLBACK);
                    }
                }
            };
        }
        instance = this;
        setServiceState(0);
        DefaultPrefsProvider.setDefaultValues(this);
        prefs = DefaultPrefsProvider.getSharedPreferences(this);
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes reach uncaughtException first, which then passes them to the saved handler.
        Thread.setDefaultUncaughtExceptionHandler(this);

        initBoyhoodPreferences();

        eventDispatcher = new EventDispatcher(this);

        // Errors while setting up AI are logged, and the service starts without AI support.
        try {
            Logger.info("ScreenReaderAI", "Call AiAbilityCenter prepareFeatures from service create.");
            AiAbilityCenter.getInstance(this).prepareFeatures();
            deviceSupportsAi = AiAbilityCenter.getInstance(this).getDeviceSupport(aiConnectCallback);
            TtsConfig.getInstance().setDeviceSupportAi(deviceSupportsAi);
            Logger.infoFormat("ScreenReaderAI", "AiAbility isDeviceSupport: %b", deviceSupportsAi);
            int value = deviceSupportsAi ? 1 : 0;
            AiSettings.putInt(getApplicationContext(), AiSettings.KEY_DEVICE_SUPPORT, value);
        } catch (Exception e) {
            Logger.infoFormat("ScreenReaderAI", "Init AI lib exception: %s", e);
        }

        initComponents();
        bindingHelper = new HuaweiAiManager(this);
        KeyEventInterceptor.register(this);
        EventBus.getDefault().register(this);
        ScreenReaderSettingsActivity.migrateGestureDefaults(this, boyhoodPrefs);
        if (userSettings.speakEmoji && !EmojiSupport.isSupported()) {
            PreferenceSettings.putBoolean(this, "speak_emoji", false);
        }

        try {
            // The recognition mode from userSettings is copied into AiSettings; failures are
            // ignored.
            AiSettings.putInt(getApplicationContext(), AiSettings.KEY_RECOGNITION_MODE, userSettings.aiRecognitionMode);
        } catch (Exception ignored) {
        }
        Logger.info(TAG, "Create service finished.");
    }

    @Override
    public void onDestroy() {
        // Tears down roughly in reverse: suspends if running, removes the resume receiver if
        // suspended, clears the instance before shutting components down, then returns to state 0
        // and drops listeners and AI resources.
        super.onDestroy();
        Logger.info(TAG, "Service destroy start.");
        KeyEventInterceptor.unregister(this);
        EventBus.getDefault().unregister(this);

        if (isServiceActive()) {
            suspendService();
        }
        if (suspended) {
            unregisterReceiver(resumeFeedbackReceiver);
        }

        instance = null;
        shutdownComponents();

        setServiceState(0);
        stateListeners.clear();
        if (boyhoodPrefsListener != null) {
            boyhoodPrefs.unregisterOnSharedPreferenceChangeListener(boyhoodPrefsListener);
        }
        if (settingsWatcher != null) {
            settingsWatcher.unregister();
        }
        Logger.setEnabled(false);
        if (huaweiAiProcessor != null) {
            Logger.info("ScreenReaderAI", "Stop camera AI when service disabled.");
            huaweiAiProcessor.stopCameraGuide();
            huaweiAiProcessor = null;
        }
        AiAbilityCenter.getInstance(this).release();
        Logger.info(TAG, "Service destroy finished.");
    }

    @Override
    @TargetApi(30)
    public boolean onGesture(AccessibilityGestureEvent gestureEvent) {
        // The event's gesture id is handled by the id-based onGesture.
        return onGesture(gestureEvent.getGestureId());
    }

    @Override
    public void onInterrupt() {
        // On limited devices the window list is cleared; feedback is interrupted without stopping
        // TTS speech completely.
        if ((windowsDelegate != null) && FocusStateChecker.getInstance(this).isLimitedDevice()) {
            windowsDelegate.clearWindows();
        }

        Logger.info(TAG, "onInterrupt called.");
        interruptAllFeedback(false);
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Logger.debug("KeyEvent", event.toString());
        if (gestureBlocked) {
            return super.onKeyEvent(event);
        }
        if (inputAllowed) {
            if (passwordChars == null) {
                return super.onKeyEvent(event);
            }
            for (int i = 0; i < passwordChars.length; i++) {
                if (event.getKeyCode() == passwordChars[i]) {
                    return super.onKeyEvent(event);
                }
            }
        }
        // Other keys go to KeyEventInterceptor, with which onCreate registered this service.
        return KeyEventInterceptor.dispatch(this, event);
    }

    @Override
    protected void onServiceConnected() {
        // Order: service info first, then either the start announcement or a renewed suspension,
        // any deferred resume, the settings and font-scale observers, the permission or tutorial
        // prompt with the in-call manager 5 seconds later, the speak-password sync, default
        // preference seeding and cache cleanup.
        Logger.info(TAG, "System bound to service start.");
        bindingHelper.reportActiveOnce();
        setupServiceInfo();
        EventHandler.Callback callback = EventHandler.EMPTY_CALLBACK;
        // A pref_suspended left from an earlier run suspends again at once, unless the device
        // ignores that state, in which case the flag is cleared and the start event is sent.
        if (prefs.getBoolean(getString(R.string.pref_suspended), false)) {
            if (FocusStateChecker.getInstance(this).ignoreSuspendedState()) {
                DefaultPrefsProvider.putBooleanByKey(prefs, getString(R.string.pref_suspended), false);
                compositor.handleEvent(1073741825, callback);
            } else {
                suspendWithNotification(callback);
            }
        } else {
            compositor.handleEvent(1073741825, callback);
        }
        if (deferredResume) {
            handleResumeFeedback(callback);
            deferredResume = false;
        }
        settingsWatcher = new SettingsWatcher(this);
        settingsWatcher.register();
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.FONT_SCALE), true, fontScaleObserver);
        // When the permission activity opens, the tutorial and the delayed in-call manager setup
        // are both skipped.
        if (!requestPhonePermissionIfNeeded()) {
            showTutorialIfNecessary();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initInCallManager();
                }
            }, 5000L);
        }

        Logger.debugFormat(TAG, "ACCESSIBILITY_SPEAK_PASSWORD before value: %d.",
                Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
        if (!Settings.System.canWrite(this)) {
            Logger.debug(TAG, "No permission to write ACCESSIBILITY_SPEAK_PASSWORD.");
        } else {
            boolean speakPassword = SpeakPasswordSetting.isSpeakPasswordsEnabled(this);
            try {
                Settings.Secure.putString(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, String.valueOf(speakPassword ? 1 : 0));
            } catch (Exception e) {
            }
            if (Logger.isDebugEnabled()) {
                Logger.debugFormat(TAG, "ACCESSIBILITY_SPEAK_PASSWORD after value: %d.",
                        Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, 0));
            }
        }

        try {
            initDefaultPreferences();
        } catch (Exception ex) {
            Logger.infoFormat(TAG, "initDefaultPrefForClone exception: %s", ex);
        }
        cleanOldCacheFiles();
        Logger.info(TAG, "System bound to service finished.");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops feedback and speech, sets speech volume from computeVolumeFactor, asks the
        // compositor for the closing announcement and waits up to two seconds for it before
        // shutting down the ringer monitor. Returning false means onRebind will not be called.
        Logger.info(TAG, "Unbind service start.");
        interruptAllFeedback(false);
        if (deviceSupportsAi) {
            Logger.info("ScreenReaderAI", "Call informEndOfGuideSpeech() when service is unbinding.");
            AiAbilityCenter.getInstance(this).informEndOfGuideSpeech("ScreenReaderUnbind");
        }
        speechController.setActive(false);
        speechController.setOverlayEnabled(false);
        speechController.setSpeechVolume(computeVolumeFactor());

        try {
            compositor.handleEventWithCompletion(1073741828, EventHandler.EMPTY_CALLBACK, unbindWaiter);
        } catch (NullPointerException e) {
        }

        // 最多等待 2 秒，让关闭提示播放完毕
        try {
            // wait() must hold the unbindWaiter monitor, or it throws
            // IllegalMonitorStateException. It is skipped when onFeedbackDone has already run, and
            // returns early when onFeedbackDone calls notifyAll on this same object; otherwise it
            // blocks the calling thread the full 2000 ms.
            synchronized (unbindWaiter) {
                if (!unbindWaiter.signaled) {
                    unbindWaiter.wait(2000L);
                }
            }
        } catch (InterruptedException e) {
        }
        ringerModeAndScreenMonitor.shutdown();

        Logger.info(TAG, "Unbind service finished.");
        return false;
    }

    public FullScreenReadController getFullScreenReadController() {
        if (fullScreenReadController == null) {
            throw new RuntimeException("mFullScreenReadController has not been initialized");
        }
        return fullScreenReadController;
    }

    @TargetApi(24)
    public void performSwipe(final int x1, final int y1, final int x2, final int y2, final long durationMs) {
        // Exploration goes off at once; the swipe runs 200 ms later and exploration comes back
        // when it completes or is cancelled.
        setTouchExploration(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchSwipe(x1, y1, x2, y2, durationMs, new AccessibilityService.GestureResultCallback() {
                    @Override
                    public void onCancelled(GestureDescription description) {
                        super.onCancelled(description);
                        setTouchExploration(true);
                    }

                    @Override
                    public void onCompleted(GestureDescription description) {
                        super.onCompleted(description);
                        setTouchExploration(true);
                    }
                });
            }
        }, 200L);
    }

    public void playSound(int soundResId) {
        if (getFeedbackController() != null)
            getFeedbackController().playAuditory(soundResId);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Shuts the screen guard and the suspend dialog, ignoring errors there, and forwards the
        // crash to the previous handler in finally whatever happens.
        try {
            if (dimScreenController != null) {
                dimScreenController.shutdown();
            }
            if (suspendDialog != null) {
                suspendDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            if (defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Every unregister call in this class passes here: null receivers are skipped and one
        // never registered only logs, so the suspend and destroy paths may repeat removals.
        if (receiver != null) {
            try {
                super.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG,
                        "Do not unregister receiver as it was never registered: "
                                + receiver.getClass().getSimpleName());
            }
        }
    }

    public void readFromTop() {
        if (fullScreenReadController != null) {
            fullScreenReadController.start(null);
        }
    }

    public LabelManager getLabelManager() {
        if (labelManager == null) {
            throw new RuntimeException("mLabelManager has not been initialized");
        }
        return labelManager;
    }

    public void readFromCursor() {
        if (fullScreenReadController != null) {
            fullScreenReadController.startFromFocus(null);
        }
    }

    public SpeechSettings getSpeechSettings() {
        // Pending settings from initSpeechSettings take precedence over the live ones.
        if (pendingSpeechSettings != null) {
            return pendingSpeechSettings;
        }
        return getSpeechController().getSpeechSettings();
    }

    public void initInCallManager() {
        // Needs READ_PHONE_STATE; without it inCallManager stays null until onGesture creates one
        // without these settings. The settings here mirror applyPreferences.
        if (inCallManager != null) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            inCallManager = new CallScreenController(this);
            inCallManager.setPaused(false);
            inCallManager.setAnnounceCaller(userSettings.speakCallNumber);
            inCallManager.setUseInCallGesture(userSettings.incallGesture == 2);
            inCallManager.setProximityEnabled(userSettings.callSensor);
            inCallManager.setVibrate(userSettings.inCallNotice);
            inCallManager.setKeyMode(userSettings.speakIncallNumber);
        }
    }

    @Override
    protected boolean onGesture(int gestureId) {
        // Returns false only when not running, leaving the gesture to the system; every other path
        // consumes it. After the cursor check come tutorial forwarding, the in-call handler,
        // search mode closing, then analytics and the dispatcher.
        if (!isServiceActive()) {
            return false;
        }

        Logger.infoFormat(TAG, "Gesture received: %d", gestureId);

        if (cursorController == null) {
            Logger.debug(TAG, "Cursor controller is not ready, drop gesture.");
            return true;
        }

        // With no inCallManager, the first gesture creates one and is then handled as any other.
        if (inCallManager == null) {
            inCallManager = new CallScreenController(this);
        }

        // 教程进行中时，部分手势转发给教程页面
        if (AccessibilityTutorialGestureActivity.isTutorialActive()
                && (gestureId == 15 || gestureId == 16 || gestureId == 13 || gestureId == 14
                || gestureId == 10 || gestureId == 9 || gestureId == 12 || gestureId == 11)) {
            // While the tutorial gesture page is active, these eight ids are broadcast to it under
            // the BROADCAST permission and not performed.
            Intent gestureIntent = new Intent();
            gestureIntent.setAction("com.wellelor.action.NOTIFY_GESTURE");
            gestureIntent.putExtra("gesture_id", gestureId);
            sendBroadcast(gestureIntent, "com.wellelor.screenreader_huawei.permission.BROADCAST");
            Logger.debug(TAG, "Tutorial active, drop gesture.");
            return true;
        }

        InCallGesture localInCallGestureHandler = inCallGestureHandler;
        if (localInCallGestureHandler != null && localInCallGestureHandler.handleInCallGesture(gestureId)) {
            return true;
        }

        EventHandler eventHandler = EventHandler.getInstance();
        EventHandler.Callback callback = eventHandler.onGestureEventReceived(gestureId);
        AppLog.log(this, Log.VERBOSE, "Recognized gesture %s", gestureId);
        SearchModeController localCustomLabelHandler = customLabelHandler;
        // An active search mode closes on any gesture, and that gesture goes no further.
        if (localCustomLabelHandler != null && localCustomLabelHandler.closeIfActive(callback)) {
            eventHandler.onHandlerDone(callback);
            return true;
        }

        analytics.onGesture(gestureId);
        gestureHandler.onGesture(gestureId, callback);
        eventHandler.onHandlerDone(callback);
        return true;
    }

    private boolean isFirstTimeUser() {
        // A missing value counts as a first-time user.
        return prefs.getBoolean("first_time_user", true);
    }

    public static boolean isServiceActive() {
        // Static form that reads the live instance; isInstanceActive reads this object's own
        // state.
        return getServiceState() == 1;
    }

    private void performEmptyAction() {
    }

    public static ScreenReaderService getInstance() {
        return instance;
    }

    public HintProcessor getWindowEventProcessor() {
        return windowEventProcessor;
    }

    public FocusProcessor getTouchExplorationProcessor() {
        return touchExplorationProcessor;
    }

    public SpeechEventProcessor getSpeechEventProcessor() {
        return speechEventProcessor;
    }

    public ShakeDetector getShakeDetector() {
        return shakeDetector;
    }

    public ShortcutKeyProcessor getShortcutKeyProcessor() {
        return shortcutProcessor;
    }

    public void initSpeechSettings() {
        pendingSpeechSettings = getSpeechController().getSpeechSettings();
    }

    public TvDpadController getTvDpadController() {
        return tvDpadController;
    }

    public FocusCursor getFocusCursor() {
        return focusCursor;
    }

    public Locale getUserLocale() {
        return compositor.getUserLocale();
    }

    public boolean hasSavedFocusNode() {
        return focusStore.getFocusNode() != null;
    }

    public void openZenleRia() {
        showZenleRia(false);
    }

    public boolean isDeviceSupportAi() {
        return deviceSupportsAi;
    }

    public void addHandler(AccessibilityEventHandler handler) {
        eventDispatcher.addEventHandler(handler);
    }

    public void announceText(String text) {
        announce(text, 0, 0);
    }

    public void addStateListener(ServiceStateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public boolean isInstanceActive() {
        return serviceState == 1;
    }

    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public boolean shouldSuppressFeedback() {
        // Feedback is suppressed when an in-call manager exists, its call-state check returns
        // false and the proximity-to-stop setting is on.
        return getInCallManager() != null && !getInCallManager().checkCallState() && userSettings.proximityToStop;
    }

    public void clearPendingSpeechSettings() {
        pendingSpeechSettings = null;
    }

    @Override
    public boolean isFeedbackDisabled() {
        // Delegates to the voice action monitor, which initComponents creates on every start.
        return voiceActionMonitor.isSpeechBlocked();
    }

    public void dismissTutorialWindow() {
        hideTutorial();
    }

    public void onStateEvent(StateEvent event) {
    }

    @Override
    public void onSpeechStarting() {
        voiceActionMonitor.onSpeechStarting();
    }

    public void onActionEvent(ActionEvent event) {
    }

    public void showLinksMenu() {
        // Runs 600 ms later. The saved focus node is preferred and left for focusStore to release,
        // while the cursor node used otherwise is recycled here.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkMenuRef == null || linkMenuRef.get() == null) {
                    linkMenuRef = new WeakReference<>(new LinkMenu(ScreenReaderService.this, globalVariables));
                }
                LinkMenu menu = linkMenuRef.get();
                AccessibilityNodeInfoCompat node;
                boolean shouldRecycle;
                if (focusStore.getFocusNode() != null) {
                    node = focusStore.getFocusNode();
                    shouldRecycle = false;
                } else {
                    node = getCursorController().getCursor();
                    shouldRecycle = true;
                }
                if (menu.prepare(node)) {
                    menu.show();
                } else {
                    announce(getString(R.string.no_embeded_links), 2, 0);
                }
                if (shouldRecycle && node != null) {
                    node.recycle();
                }
            }
        }, 600L);
    }

    public AccessibilityNodeInfoCompat getWindowSourceNode() {
        return windowSourceNode;
    }

    public FocusRelocator getFocusTracker() {
        return focusTracker;
    }

    public GlobalVariables getGlobalVariables() {
        return globalVariables;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public CallScreenController getInCallManager() {
        return inCallManager;
    }

    public SpeechEventQueue getSpeechEventQueue() {
        return speechQueue;
    }

    public void removeHandler(AccessibilityEventHandler handler) {
        eventDispatcher.removeEventHandler(handler);
    }

    public HotkeyManager getHotkeyManager() {
        return hotkeyManager;
    }

    public ZenleRia getZenleRia() {
        return zenleRia;
    }

    /**
     * Speech of symbols by their spoken names, and plain speech; made on first use.
     */
    public PronunciationDictionary getRotorController() {
        if (pronunciationDictionary == null) {
            pronunciationDictionary = new PronunciationDictionary(this);
        }
        return pronunciationDictionary;
    }

    /**
     * Told by the key routing when no part took a key: a half-made volume-key gesture is dropped,
     * as when the rotor takes a key.
     */
    public void onKeyNotHandled() {
        if (shortcutProcessor != null) {
            shortcutProcessor.cancelPending();
        }
    }

    /**
     * 等待关闭提示播放结束的回调。
     */
    private static final class UnbindWaiter implements Speaker.FeedbackDoneListener {

        /**
         * Written and read under this object's monitor and never reset, so once a closing
         * announcement has finished, a later onUnbind does not wait.
         */
        boolean signaled = false;

        @Override
        public void onFeedbackDone(int status) {
            synchronized (this) {
                signaled = true;
                // notifyAll wakes onUnbind if it is already waiting.
                notifyAll();
            }
        }
    }
}
