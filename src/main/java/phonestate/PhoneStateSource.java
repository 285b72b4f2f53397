/*
 * Abstraction over call-state access: listen registers a listener and getCallState reads the
 * state, both taking a subscription id.
 */
package phonestate;

import android.telephony.PhoneStateListener;

public interface PhoneStateSource {
    void listen(PhoneStateListener listener, int events, int subId);

    boolean isAvailable();

    int getCallState(int subId);
}
