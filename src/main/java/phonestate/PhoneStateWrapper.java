/*
 * Thin front end that asks PhoneStateFactory for a device-specific PhoneStateSource once, at
 * construction, and forwards every listen call to it unchanged.
 */
package phonestate;

import android.content.Context;
import android.telephony.PhoneStateListener;

public class PhoneStateWrapper {
    private Context context;
    private PhoneStateSource phoneState;

    public PhoneStateWrapper(Context context) {
        this.context = context;
        this.phoneState = PhoneStateFactory.create(context);
    }

    public void listen(PhoneStateListener listener, int events, int subId) {
        this.phoneState.listen(listener, events, subId);
    }
}
