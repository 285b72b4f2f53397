/*
 * Fallback PhoneStateSource that calls the platform TelephonyManager for the default subscription
 * directly. It registers listeners only when READ_PHONE_STATE is granted and always reports itself
 * as unavailable.
 */
package phonestate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class DefaultPhoneState implements PhoneStateSource {
    private Context context;
    private TelephonyManager telephonyManager;

    public DefaultPhoneState(Context context) {
        this.context = context;
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        this.telephonyManager = (TelephonyManager) context.getSystemService("phone");
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int subId) {
        // Without READ_PHONE_STATE the listener is silently never registered.
        if (this.context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            this.telephonyManager.listen(listener, events);
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getCallState(int subId) {
        // Reads the call state of TelephonyManager's default subscription rather than the one
        // named by subId.
        return this.telephonyManager.getCallState();
    }
}
