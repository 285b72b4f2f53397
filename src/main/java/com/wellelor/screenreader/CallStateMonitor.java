package com.wellelor.screenreader;

import android.telephony.TelephonyManager;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the call state of each SIM slot and tells listeners of changes.
 */
public class CallStateMonitor {

    /** Told of a call state change (TelephonyManager.CALL_STATE_*) on a SIM slot. */
    public interface CallStateListener {
        void onCallStateChanged(int slotId, int state);
    }

    private final ScreenReaderService service;
    private final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();

    public CallStateMonitor(ScreenReaderService service) {
        this.service = service;
    }

    public void addListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public void startMonitoring() {
        // PENDING(#14)
    }

    public void stopMonitoring() {
        // PENDING(#14)
    }

    /** The state of the busiest slot. */
    public int getCallState() {
        return TelephonyManager.CALL_STATE_IDLE; // PENDING(#14)
    }

    /** Whether a call is off the hook. */
    public boolean isPhoneCallActive() {
        return getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }
}
