/*
 * Tracks call and SIM state for two slots through the service registered as "phone_msim". That
 * service is held as a plain Object and is only reached by reflection. Listener registration goes
 * instead to the standard "phone" service's two-argument listen, which takes no slot, and then to
 * the base monitor. Call and SIM state are read from the msim service by slot.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import phonestate.PhoneMonitor;

public class MsimPhoneMonitor extends PhoneMonitor {
	private Object phoneMsimService;

	public MsimPhoneMonitor(Context context) {
		super(context);

		phoneMsimService = context.getSystemService("phone_msim");
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		try {
			// The phone service is fetched on each call and its listen method is resolved
			// reflectively; the slot is passed only to super.listen.
			Object systemService = context.getSystemService("phone");
			systemService.getClass().getMethod("listen", new Class[] { PhoneStateListener.class, Integer.TYPE }).invoke(systemService, new Object[] { listener, new Integer(events) });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		super.listen(listener, events, slot);
	}

	@Override
	public boolean areSimsReady() {
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		return invokeTelephonyMethod(phoneMsimService, "getCallState", slot);
	}

	public boolean hasTelephony() {
		// Reports only whether the msim service exists; the phone service used by listen is not
		// checked.
		if (phoneMsimService != null) {
			return true;
		}
		return false;
	}

	public boolean isSimReady(int slot) {
		int i = invokeTelephonyMethod(phoneMsimService, "getSimState", slot);
		// An empty slot counts as ready, so a single SIM does not make areSimsReady fail.
		if ((i == TelephonyManager.SIM_STATE_ABSENT) || (i == TelephonyManager.SIM_STATE_READY)) {
			return true;
		}
		return false;
	}
}
