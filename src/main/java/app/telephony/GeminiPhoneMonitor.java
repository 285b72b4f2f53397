/*
 * Tracks call and SIM state for two slots through the Gemini-suffixed methods of the standard
 * phone service, reaching each one by reflection. Listener changes go to listenGemini and then to
 * the base monitor. Call and SIM state queries pass the slot index to the base helper.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import phonestate.PhoneMonitor;

public class GeminiPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;
	private boolean unusedFlag = false;

	public GeminiPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		try {
			// Argument order is listener, events, slot; the reflective failures caught below are
			// printed and swallowed, so super.listen still runs.
			telephonyManager.getClass().getMethod("listenGemini", new Class[] { PhoneStateListener.class, Integer.TYPE, Integer.TYPE }).invoke(telephonyManager, new Object[] { listener, new Integer(events), new Integer(slot) });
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
		// A slot with no SIM passes, because isSimReady accepts the absent state.
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		return invokeTelephonyMethod(telephonyManager, "getCallStateGemini", slot);
	}

	public boolean isSimReady(int slot) {
		int i = invokeTelephonyMethod(telephonyManager, "getSimStateGemini", slot);
		// 1 and 5 are SIM_STATE_ABSENT and SIM_STATE_READY; all other states count as not ready.
		if ((i == 1) || (i == 5))
			return true;
		return false;
	}
}
