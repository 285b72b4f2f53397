/*
 * Tracks the call state of SIM slots 0 and 1. startMonitoring builds one telephony wrapper and a
 * listener per slot, and all of them share one callback. The callback stores each slot's state and
 * tells the listeners only when that state changes. stopMonitoring unregisters both slots and
 * resets them to idle. getCallState folds the two slots into one value. The null check on
 * slotListeners makes repeated start or stop calls do nothing.
 */
package com.wellelor.screenreader;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.telephony2.SimStateListener;
import phonestate.PhoneStateWrapper;

/**
 * Follows the call state of each SIM slot and tells listeners of changes. Built on the per-slot
 * telephony monitor (PhoneStateWrapper) and its slot listeners (SimStateListener).
 */
public class CallStateMonitor {

    /** Told of a call state change (TelephonyManager.CALL_STATE_*) on a SIM slot. */
    public interface CallStateListener {
        void onCallStateChanged(int slotId, int state);
    }

    private final ScreenReaderService service;
    /**
     * A copy-on-write list lets listeners be added while the callback is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Indexed by slot; both entries start at 0, which equals TelephonyManager.CALL_STATE_IDLE.
     */
    private final int[] slotStates = new int[2];
    private PhoneStateWrapper telephonyMonitor;
    private SimStateListener[] slotListeners;

    private final SimStateListener.TelephonyCallback callback = new SimStateListener.TelephonyCallback() {
        @Override
        public void onSignalStrength(SignalStrength signalStrength, int slot) {
        }

        @Override
        public void onCallState(int callState, String phoneNumber, int slot) {
            // Slots other than 0 and 1 are dropped, and a repeat of the stored state is ignored,
            // so listeners hear only changes.
            if (slot < 0 || slot > 1 || slotStates[slot] == callState) {
                return;
            }
            slotStates[slot] = callState;
            for (CallStateListener listener : listeners) {
                listener.onCallStateChanged(slot, callState);
            }
        }
    };

    public CallStateMonitor(ScreenReaderService service) {
        this.service = service;
    }

    public void addListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public void startMonitoring() {
        if (slotListeners != null) {
            return;
        }
        telephonyMonitor = new PhoneStateWrapper(service);
        slotListeners = new SimStateListener[2];
        for (int slot = 0; slot < 2; slot++) {
            slotListeners[slot] = new SimStateListener(service, callback, slot);
            // Each slot's listener is registered for call-state events on its own slot.
            telephonyMonitor.listen(slotListeners[slot], PhoneStateListener.LISTEN_CALL_STATE, slot);
        }
    }

    public void stopMonitoring() {
        if (slotListeners == null) {
            return;
        }
        for (int slot = 0; slot < 2; slot++) {
            telephonyMonitor.listen(slotListeners[slot], PhoneStateListener.LISTEN_NONE, slot);
            // Resetting to idle makes getCallState report idle after stopping; listeners are not
            // told of this reset.
            slotStates[slot] = TelephonyManager.CALL_STATE_IDLE;
        }
        // Clearing the array lets startMonitoring run again, which builds a new wrapper.
        slotListeners = null;
    }

    /** The state of the busiest slot: off the hook, then ringing, then idle. */
    public int getCallState() {
        int state = TelephonyManager.CALL_STATE_IDLE;
        for (int slotState : slotStates) {
            // Ringing replaces only idle, so the order of slots does not matter: ringing then
            // off-hook gives off-hook, and off-hook then ringing stays off-hook.
            if (slotState == TelephonyManager.CALL_STATE_OFFHOOK
                    || (slotState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE)) {
                state = slotState;
            }
        }
        return state;
    }

    /** Whether a call is off the hook. */
    public boolean isPhoneCallActive() {
        return getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }
}
