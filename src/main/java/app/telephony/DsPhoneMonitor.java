/*
 * Tracks call and SIM state for two slots through the service registered under the name "phone2",
 * using its slot-specific methods by reflection. listen looks up listenDs each time it is called
 * and then hands the listener to the base monitor. Call and SIM state go through the base helper,
 * using method names with the Ds suffix.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import phonestate.PhoneMonitor;

public class DsPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;

	public DsPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone2"));
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		try {
			// Arguments are passed as slot, listener, events, matching the parameter types given
			// to getMethod; the reflective failures caught below are only printed, so super.listen
			// is still reached.
			telephonyManager.getClass().getMethod("listenDs", new Class[] { Integer.TYPE, PhoneStateListener.class, Integer.TYPE }).invoke(telephonyManager, new Object[] { new Integer(slot), listener, new Integer(events) });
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
		return invokeTelephonyMethod(telephonyManager, "getCallStateDs", slot);
	}

	public boolean hasTelephony() {
		// True only when the context returned a service for "phone2" in the constructor.
		if (telephonyManager != null) {
			return true;
		}
		return false;
	}

	public boolean isSimReady(int slot) {
		int i = invokeTelephonyMethod(telephonyManager, "getSimStateDs", slot);
		// ABSENT counts as ready alongside READY, so an empty slot does not block areSimsReady.
		if ((i == TelephonyManager.SIM_STATE_ABSENT) || (i == TelephonyManager.SIM_STATE_READY)) {
			return true;
		}
		return false;
	}
}
