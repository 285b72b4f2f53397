/*
 * Tracks which audio outputs count as headphones and tells a listener whether any is connected.
 * startMonitoring fills a set of device IDs from the current outputs, then registers a device
 * callback. The callback adds or removes IDs as devices come and go, then reports hasHeadphones to
 * the listener. The callbacks call the listener directly, so setListener has to come before they
 * can fire. Before Marshmallow an instance does nothing, and the static isHeadphoneOn falls back
 * to older AudioManager queries.
 */
package tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class HeadphoneMonitor {

    /**
     * Receives true when at least one headphone-type output is in the set, and false when none is.
     */
    public interface HeadphoneListener {
        void onHeadphoneChanged(boolean enabled);
    }
    private Context context;

    private AudioDeviceCallback deviceCallback;
    private HeadphoneListener listener;
    /**
     * Holds the IDs of connected outputs that pass isAudioDevice. Because it is a set, a device
     * reported twice counts once, and hasHeadphones depends only on whether the set is empty.
     */
    private final Set<Integer> connectedDevices = new HashSet<>();

    @TargetApi(Build.VERSION_CODES.M)
    public HeadphoneMonitor(Context context) {
        // Before Marshmallow the context and callback stay null, and the start and stop methods
        // return early too, so neither is ever used.
        if (!SdkCheck.isMarshmallowOrLater()) {
            return;
        }
        this.context = context;
        deviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                Logger.debug("HeadphoneMonitor", "onAudioDevicesAdded called.");
                for (AudioDeviceInfo device : addedDevices) {
                    Logger.info("HeadphoneMonitor", "Added device, name: %s, type: %d, " +
                                    "isSink: %b",
                            device.getProductName(),
                            device.getType(),
                            device.isSink());
                    // Only matching devices change the set, but the listener gets the current
                    // state after every batch, even when nothing in it matched.
                    if (isAudioDevice(device)) {
                        Logger.debug("HeadphoneMonitor",
                                "Device is audio device and add into list.");
                        connectedDevices.add(device.getId());
                    }
                }
                listener.onHeadphoneChanged(hasHeadphones());
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                Logger.debug("HeadphoneMonitor", "onAudioDevicesRemoved called.");
                for (AudioDeviceInfo device : removedDevices) {
                    Logger.info("HeadphoneMonitor", "Removed device, name: %s, type: %d, " +
                                    "isSink: %b",
                            device.getProductName(),
                            device.getType(),
                            device.isSink());
                    if (isAudioDevice(device)) {
                        Logger.debug("HeadphoneMonitor",
                                "Device is audio device and remove from list.");
                        connectedDevices.remove(device.getId());
                    }
                }
                listener.onHeadphoneChanged(hasHeadphones());
            }
        };
    }

    /**
     * A USB device passes on its name alone. Every other device must be an output (sink) of type
     * Bluetooth A2DP, aux line, wired headphones, wired headset or USB headset.
     */
    private static boolean isAudioDevice(AudioDeviceInfo deviceInfo){
        // 名称包含 headset 的 USB 设备也视为耳机
        return (deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE &&
                deviceInfo.getProductName() != null &&
                deviceInfo.getProductName().toString().toLowerCase().contains("headset"))
                || (deviceInfo.isSink() &&
                (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_AUX_LINE ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET));
    }

    /**
     * Checks the current outputs once, without using the monitored set, and returns on the first
     * match. It needs no instance and runs on any release.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isHeadphoneOn(Context context) {
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (SdkCheck.isMarshmallowOrLater()) {
            for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager
                    .GET_DEVICES_OUTPUTS)) {
                if (isAudioDevice(deviceInfo)) {
                    Logger.debug("HeadphoneMonitor", "isHeadphoneOn, found one audio device.");
                    return true;
                }
            }
            Logger.debug("HeadphoneMonitor", "isHeadphoneOn, not found any audio device.");
            return false;
        } else {
            // Older releases report only whether A2DP or a wired headset is on, so USB and aux
            // outputs are not seen on this path.
            boolean found = audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn();
            Logger.info("HeadphoneMonitor", "isHeadphoneOn, found audio device: %b", found);
            return found;
        }
    }

    public boolean hasHeadphones() {
        boolean on = !connectedDevices.isEmpty();
        Logger.info("HeadphoneMonitor", "hasHeadphones: %b", on);
        return on;
    }

    /**
     * The new listener is called right away with the current state, so it must not be null.
     */
    public void setListener(HeadphoneListener listener) {
        this.listener = listener;
        this.listener.onHeadphoneChanged(hasHeadphones());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void startMonitoring() {
        if (!SdkCheck.isMarshmallowOrLater()) {
            return;
        }
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The set is cleared first so IDs from an earlier session do not count. It is filled
        // before the callback is registered.
        connectedDevices.clear();
        for (AudioDeviceInfo deviceInfo : audioManager.getDevices(AudioManager
                .GET_DEVICES_OUTPUTS)) {
            if (isAudioDevice(deviceInfo)) {
                connectedDevices.add(deviceInfo.getId());
            }
        }
        audioManager.registerAudioDeviceCallback(deviceCallback, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void stopMonitoring() {
        if (!SdkCheck.isMarshmallowOrLater()) {
            return;
        }
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Only unregisters the callback; the set keeps its last contents, so hasHeadphones still
        // returns the last known state.
        audioManager.unregisterAudioDeviceCallback(deviceCallback);
    }
}
