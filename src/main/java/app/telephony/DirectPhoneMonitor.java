/*
 * Tracks call and SIM state for two SIM slots through the standard phone service obtained from the
 * context. Listeners are registered with the platform TelephonyManager only when the phone-state
 * permission is granted, and are then passed on to the base monitor. Call state is read through a
 * base-class helper keyed by subscription id, and SIM state through one keyed by slot index.
 */
package app.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import phonestate.PhoneMonitor;

public class DirectPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;

	public DirectPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int subId) {
		int permissionCheckResult = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
		// Without the permission the platform listen call is skipped, but the base monitor is
		// still told about the listener.
		if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
			telephonyManager.listen(listener, events);
		}
		super.listen(listener, events, subId);
	}

	@Override
	public boolean areSimsReady() {
		// Slots 0 and 1 must both be ready; an empty slot counts as ready, so a phone with one SIM
		// can still pass.
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		// The subscription id of the slot's active subscription is passed; the slot index is kept when none is found.
		int subId = slot;
		// Without the permission no lookup is attempted, so the raw slot index goes to the helper
		// as the id.
		if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
			if (info != null) {
				subId = info.getSubscriptionId();
			}
		}
		return invokeTelephonyMethodSub(telephonyManager, "getCallState", subId);
	}

	public int getSimState(int slot) {
		return invokeTelephonyMethod(telephonyManager, "getSimState", slot);
	}

	public boolean isSimReady(int slot) {
		int i = getSimState(slot);
		// ABSENT is accepted alongside READY so that an empty slot does not hold up areSimsReady;
		// any other state returns false.
		if ((i == TelephonyManager.SIM_STATE_ABSENT) || (i == TelephonyManager.SIM_STATE_READY)) {
			return true;
		}
		return false;
	}
}
