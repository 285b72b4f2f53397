/*
 * Tracks call and SIM state for two slots on the standard phone service through MSMS-suffixed
 * methods, which the base helper calls by slot. Listener registration uses the ordinary
 * two-argument listen on a freshly fetched phone service, which has no slot parameter. The base
 * monitor is then told the slot.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import phonestate.PhoneMonitor;

public class MsmsPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;

	public MsmsPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		try {
			// A new service reference is fetched here instead of reusing telephonyManager;
			// reflective failures are printed and super.listen runs regardless.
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
		return invokeTelephonyMethod(telephonyManager, "getCallStateMSMS", slot);
	}

	public boolean hasTelephony() {
		// True only when the constructor obtained a phone service.
		if (telephonyManager != null) {
			return true;
		}
		return false;
	}

	public boolean isSimReady(int slot) {
		int i = invokeTelephonyMethod(telephonyManager, "getSimStateMSMS", slot);
		// ABSENT counts as ready alongside READY, so an empty slot does not block areSimsReady.
		if ((i == TelephonyManager.SIM_STATE_ABSENT) || (i == TelephonyManager.SIM_STATE_READY)) {
			return true;
		}
		return false;
	}
}
