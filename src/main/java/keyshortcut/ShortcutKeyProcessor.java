/*
 * Routes a screen reader service's key events and broadcasts to actions. onKeyEvent drops a few
 * system keys and shows every remaining key to a LongPressDetector. With the shortcut switch off,
 * it turns a volume-up or volume-down release into onSingleTap; with it on, it hands the event to
 * a lazily created KeyPressDetector whose double-tap, long-press and chord callbacks run
 * ShortcutKeyManager shortcuts. A permission-guarded BroadcastReceiver runs four service actions,
 * which those shortcuts can trigger by broadcast. Touch-interaction start and end events maintain
 * a flag that adjustVolume reads to pick a stream, and release() unregisters the receiver.
 */
package keyshortcut;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.rotor.function.Notification;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import app.accessibility.DeviceUtils;
import app.screenreader.PhoneCallUtils;

import tts.AccessibilityEventHandler;
import tts.EventHandler;
import tts.Logger;
import tts.NodeActions;
import tts.NodeUtils;

public class ShortcutKeyProcessor implements AccessibilityEventHandler, KeyCallback, LongPressDetector.LongPressCallback, KeyPressDetector.TapCallback {
    private AudioManager audioManager;
    private LongPressDetector longPressDetector;
    private ScreenReaderService service;
    private KeyPressDetector shortcutDetector;
    private ShortcutKeyManager shortcutManager;
    /**
     * True between TYPE_TOUCH_INTERACTION_START and TYPE_TOUCH_INTERACTION_END; read by
     * adjustVolume.
     */
    private boolean touchExploring = false;

    private BroadcastReceiver shortcutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents or actions that are null are ignored, and actions outside the four
            // registered ones have no effect.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.wellelor.action.SWITCH_BAOYI")) {
                switchBaoyi();
            } else if (action.equals("com.wellelor.action.ADJUST_GRANULARITY")) {
                adjustGranularity();
            } else if (action.equals("com.wellelor.action.SWITCH_INCALL_SPEAKER")) {
                switchInCallSpeaker();
            } else if (action.equals("com.wellelor.action.SHOW_NOTIFICATION_SPEAK_SETTING")) {
                showNotificationSpeakSetting();
            }
        }
    };

    public ShortcutKeyProcessor(ScreenReaderService service) {
        this.service = service;
        // The processor acts as its own long-press callback and key listener. This detector starts
        // enabled, while the shortcut detector is built only once the shortcut switch is on.
        this.longPressDetector = new LongPressDetector(this, this);
        this.longPressDetector.setEnabled(true);

        IntentFilter shortcutFilter = new IntentFilter();
        shortcutFilter.addAction("com.wellelor.action.SWITCH_BAOYI");
        shortcutFilter.addAction("com.wellelor.action.ADJUST_GRANULARITY");
        shortcutFilter.addAction("com.wellelor.action.SWITCH_INCALL_SPEAKER");
        shortcutFilter.addAction("com.wellelor.action.SHOW_NOTIFICATION_SPEAK_SETTING");
        // Only senders holding this permission can reach the receiver; ShortcutKeyManager
        // broadcasts with the same permission.
        service.registerReceiver(shortcutReceiver, shortcutFilter, "com.wellelor.screenreader_huawei.permission.BROADCAST", null);

        // Created after the receiver is registered; its constructor reads the current switch
        // state.
        shortcutManager = new ShortcutKeyManager(service);
    }

    private void adjustGranularity() {
        // Does nothing when the service has no cursor controller.
        if (this.service.getCursorController() != null) {
            this.service.getCursorController().nextGranularity(EventHandler.EMPTY_CALLBACK);
        }
    }

    private void showNotificationSpeakSetting() {
        new Notification().run(this.service, null);
    }

    private void launchApp(String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, and the catch below absorbs
            // it.
            PackageInfo packageInfo = service.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.MAIN", (Uri) null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(packageInfo.packageName);
            // Takes the first launcher activity. If there is none, next() throws, the catch prints
            // the exception, and nothing is started.
            ResolveInfo resolveInfo = service.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String activityPackage = activityInfo.packageName;
                String activityName = activityInfo.name;
                Intent intent3 = new Intent("android.intent.action.MAIN");
                intent3.addCategory("android.intent.category.LAUNCHER");
                intent3.setComponent(new ComponentName(activityPackage, activityName));
                intent3.setFlags(268435456);
                service.startActivity(intent3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchBaoyi() {
        // When the service is inactive, the resume message is spoken and feedback resumes.
        // Otherwise the suspend message is spoken, then suspendFromSettings(false) runs. In both
        // branches the speech request comes before the state change.
        if (!service.isServiceActive()) {
            manualSpeek(service.getString(R.string.shortcut_resume_boyreading));
            service.resumeFeedback(EventHandler.EMPTY_CALLBACK);
            return;
        } else {
            manualSpeek(service.getString(R.string.shortcut_suspend_boyreading_not_auto_resume));
            service.suspendFromSettings(false);
        }
    }

    private void announceShortcutUnavailable(boolean alternate) {
        // Speaks only when isDedicatedDevice() is false; the boolean argument does not change what
        // happens.
        if (!DeviceUtils.isDedicatedDevice()) {
            manualSpeek(service.getString(R.string.the_shortcut_is_not_available));
        }
    }

    private void announceTouchSwitchState() {
        // Dedicated devices hear the touch switch state; all others hear the shortcut-unavailable
        // message.
        if (DeviceUtils.isDedicatedDevice()) {
            manualSpeek(service.getString(R.string.touch_switch_state));
            return;
        }
        manualSpeek(service.getString(R.string.the_shortcut_is_not_available));
    }

    public void adjustVolume(int keyCode) {
        // Code 24 raises the volume (direction 1); any other code lowers it (-1).
        int direction = keyCode == 24 ? 1 : -1;
        // The AudioManager is fetched on first use and cached.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        }
        // While the user touches the screen or full-screen reading runs, the speech output stream
        // is adjusted directly without the volume panel; otherwise the platform picks the stream
        // and shows its UI. Without MODIFY_AUDIO_SETTINGS granted, neither path changes the
        // volume, but both still return normally.
        if (this.touchExploring || this.service.getFullScreenReadController().isActive()) {
            if (this.service.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                Logger.e("ShortcutKeyProcessor", "adjustStreamVolume, stream: %d, direction: %d", this.service.getSpeechController().getAudioStream(), direction);
                this.audioManager.adjustStreamVolume(this.service.getSpeechController().getAudioStream(), direction, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
            }
            return;
        }
        if (this.service.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            Logger.e("ShortcutKeyProcessor", "adjustSuggestedStreamVolume, direction: %d, suggestedStreamType: USE_DEFAULT_STREAM_TYPE", direction);
            this.audioManager.adjustSuggestedStreamVolume(direction, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
        }
    }

    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // These system keys, and any code above KEYCODE_MEDIA_AUDIO_TRACK, are left to the system
        // and skip both detectors.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode > KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK) {
            return false;
        }
        // The long-press detector sees every other key before the shortcut logic, whatever this
        // method returns, because it never consumes events.
        this.longPressDetector.onKeyEvent(event);
        if (!this.shortcutManager.isEnabled()) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            }
            // With shortcuts off, a volume release runs onSingleTap at once, with no double-tap
            // wait. Both down and up return true, so the whole press is consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onSingleTap(event.getKeyCode());
            }
            return true;
        } else {
            // Built on first use and kept, so its timers and tap state carry over between events;
            // cancelPending resets it.
            if (this.shortcutDetector == null) {
                this.shortcutDetector = new KeyPressDetector(this, this);
                this.shortcutDetector.setEnabled(true);
            }
            // Returns false only for codes other than 24 and 25, and those events then stay
            // unconsumed.
            if (this.shortcutDetector.onKeyEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void cancelPending() {
        if (this.shortcutDetector != null) {
            this.shortcutDetector.reset();
        }
    }

    @Override
    public int getEventMask() {
        // Only these two event types reach onAccessibilityEvent.
        return AccessibilityEvent.TYPE_TOUCH_INTERACTION_START | AccessibilityEvent.TYPE_TOUCH_INTERACTION_END;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, EventHandler.Callback defaultHandler) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                this.touchExploring = true;
                return;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                this.touchExploring = false;
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onSingleTap(int keyCode) {
        // Reached from KeyPressDetector's deferred tap, and directly from onKeyEvent when
        // shortcuts are off.
        this.service.performTouchAction(keyCode);
        return true;
    }

    @Override
    public boolean onDoubleTap(int keyCode) {
        this.shortcutManager.onVolumeDoubleClick(keyCode);
        return true;
    }

    @Override
    public boolean onTapAndHold() {
        // Called when both volume keys are pressed together; runs the volume_down_up_click
        // shortcut.
        this.shortcutManager.onVolumeDownUpClick();
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode) {
        // Long press of code 24 or 25 from KeyPressDetector. This is separate from onLongPress,
        // which LongPressDetector calls for any key.
        this.shortcutManager.onVolumeLongPress(keyCode);
        return true;
    }

    /**
     * Returns false for codes with no action, and for 13 on devices where isDedicatedDevice() is
     * false, so the caller can treat the key as unhandled.
     */
    @Override
    public boolean onLongPress(int keyCode) {
        AccessibilityNodeInfoCompat node;
        boolean handled = true;
        // Codes 9, 12 and 15 go to ignoreKey and still report handled. Code 10 reports handled
        // whether or not isDedicatedDevice() allows the launch.
        switch (keyCode) {
            case 9:
                ignoreKey(1);
                break;
            case 10:
                if (DeviceUtils.isDedicatedDevice()) {
                    // Launches a fixed package, but only when isDedicatedDevice() is true.
                    launchApp("com.lenwotion.travel");
                    break;
                }
                break;
            case 11:
                announceTouchSwitchState();
                break;
            case 12:
                ignoreKey(3);
                break;
            case 13:
                if (!DeviceUtils.isDedicatedDevice()) {
                    handled = false;
                    break;
                } else {
                    launchApp("com.lenwotion.smartcookingpotblind");
                    break;
                }
            case 14:
                announceShortcutUnavailable(false);
                break;
            case 15:
                ignoreKey(2);
                break;
            case 16:
                announceShortcutUnavailable(true);
                break;
            case 23:
                // Long-clicks the node under the cursor and recycles it afterwards. With no cursor
                // node nothing happens, but the key still counts as handled.
                node = this.service.getCursorController().getCursor();
                if (node != null) {
                    NodeActions.performAction(node, AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, null);
                    NodeUtils.recycle(node);
                }
                break;
            case 82:
                // Long press of code 82 lands here, while LongPressDetector never dispatches a
                // short press of 82.
                this.service.showZenleRia(true);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void switchInCallSpeaker() {
        PhoneCallUtils.toggleSpeakerphone(this.service);
    }

    private void manualSpeek(String text) {
        this.service.getSpeechController().speak(text, 0, 0, null, EventHandler.EMPTY_CALLBACK);
    }

    @Override
    public boolean dispatchKey(int keyCode) {
        // Every short press forwarded by LongPressDetector is reported as handled, with no action
        // taken.
        return true;
    }

    public void release() {
        // Pairs with the constructor's registration; unregistering the same receiver twice makes
        // Android throw IllegalArgumentException.
        this.service.unregisterReceiver(this.shortcutReceiver);
    }

    private void ignoreKey(int code) {
    }
}
