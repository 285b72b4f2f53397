package phonestate;

import android.content.Context;
import android.telephony.PhoneStateListener;

/**
 * Base of the per-SIM call-state sources. Subclasses register with the platform in their own
 * listen and query per-slot state through the reflective helpers here, which give 0 (idle, or an
 * unknown SIM state) when the target, the method or the call fails.
 */
public abstract class PhoneMonitor implements PhoneStateSource {
    protected Context context;

    public PhoneMonitor(Context context) {
        this.context = context;
    }

    /**
     * Runs after a subclass's own registration; the base registers nothing with the platform.
     */
    @Override
    public void listen(PhoneStateListener listener, int events, int slot) {
    }

    /**
     * Slot numbers given to and reported by a monitor are meaningful.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    public abstract boolean areSimsReady();

    public int invokeTelephonyMethod(Object target, String method, int arg) {
        return invoke(target, method, Integer.TYPE, arg);
    }

    public int invokeTelephonyMethodLong(Object target, String method, long arg) {
        return invoke(target, method, Long.TYPE, arg);
    }

    /**
     * Subscription ids were long on API 21 and are int since API 22: the int form is used where
     * the target has it, else the long one.
     */
    public int invokeTelephonyMethodSub(Object target, String method, int subId) {
        try {
            target.getClass().getMethod(method, Integer.TYPE);
            return invokeTelephonyMethod(target, method, subId);
        } catch (Exception e) {
            return invokeTelephonyMethodLong(target, method, subId);
        }
    }

    /**
     * The first subscription id of a SIM slot, or 0 when the lookup fails or finds none.
     */
    public int getSubId(int slot) {
        try {
            int[] subIds = (int[]) Class.forName("android.telephony.SubscriptionManager")
                    .getMethod("getSubId", Integer.TYPE).invoke(null, slot);
            if (subIds != null && subIds.length > 0) {
                return subIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int invoke(Object target, String method, Class<?> type, Object arg) {
        try {
            return ((Number) target.getClass().getMethod(method, type).invoke(target, arg)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
