/*
 * Turns platform phone state callbacks into a smaller callback interface that carries a SIM slot
 * number. Signal strength changes are forwarded with the slot given at construction. Call state
 * changes either use that slot or, for two subscription types, take the slot from the
 * subscription's current state.
 */
package app.telephony2;

import phonestate.PhoneStateFactory;
import phonestate.PhoneStateSource;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import app.telephony.MsimPhoneMonitor;
import app.telephony.SingleSubscription;

public class SimStateListener extends PhoneStateListener {
    private int slotId;
    public TelephonyCallback listener;
    private PhoneStateSource subscription;

    public interface TelephonyCallback {
        void onSignalStrength(SignalStrength signalStrength, int slot);

        void onCallState(int callState, String phoneNumber, int slot);
    }

    public SimStateListener(Context context, TelephonyCallback listen, int slot) {
        this.slotId = slot;
        this.listener = listen;
        this.subscription = PhoneStateFactory.create(context);
    }

    @Override
    public void onCallStateChanged(int out, String phoneNum) {
        if (this.listener != null) {
            // For these subscription types the reported state is compared with slot 0's current
            // call state. A match reports slot 0 and anything else reports slot 1, so no slot
            // above 1 is ever reported here.
            if (this.subscription instanceof MsimPhoneMonitor || this.subscription instanceof SingleSubscription) {
                if (out == this.subscription.getCallState(0)) {
                    this.listener.onCallState(out, phoneNum, 0);
                } else {
                    this.listener.onCallState(out, phoneNum, 1);
                }
            } else {
                this.listener.onCallState(out, phoneNum, this.slotId);
            }
        }

        // The superclass handler still runs after forwarding, even when no listener is set.
        super.onCallStateChanged(out, phoneNum);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signal) {
        if (this.listener != null) {
            this.listener.onSignalStrength(signal, this.slotId);
        }

        super.onSignalStrengthsChanged(signal);
    }

}
