/*
 * Delivers call-state changes for two SIM slots from the system phone-state broadcast. Listeners
 * are chosen by matching the broadcast state against each slot's current call state. listen stores
 * one listener per slot, registers one shared receiver on first use and drops it once both slots
 * are cleared. getCallState looks up the slot's subscription id by reflection on every call, so
 * each broadcast triggers fresh lookups for the slots that are ready.
 */
package app.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import phonestate.PhoneMonitor;

public class SubscriptionPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String state = intent.getStringExtra("state");
			String incomingNumber = intent.getStringExtra("incoming_number");
			// profile_flag holds the parsed call state: 0 idle, 1 ringing, 2 offhook.
			int profile_flag = parseCallState(state);
			boolean isSim0Ready = isSimReady(0);
			// A slot that is not ready keeps -1, which never equals a parsed state, so its
			// listener is skipped.
			int i = -1;
			if (isSim0Ready) {
				i = getCallState(0);
			}
			int j = -1;
			if (isSimReady(1)) {
				j = getCallState(1);
			}
			// Both listeners can fire for one broadcast; for example, if a RINGING broadcast
			// parses to 1 and both slots report 1, each listener is called.
			if ((profile_flag == i) && (firstListener != null)) {
				firstListener.onCallStateChanged(profile_flag, incomingNumber);
			}
			if ((profile_flag == j) && (secondListener != null)) {
				secondListener.onCallStateChanged(profile_flag, incomingNumber);
			}
		}
	};
	private PhoneStateListener firstListener;
	private PhoneStateListener secondListener;
	private long firstSubId;
	private long secondSubId;
	private boolean registered = false;

	public SubscriptionPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
		firstSubId = querySubId(0);
		secondSubId = querySubId(1);
	}

	// Looks up the subscription id of a SIM slot via reflection
	public int querySubId(int slot) {
		// Only element 0 is read; a null or empty array or a reflective failure is caught, and
		// each of these gives 0.
		int i = 0;
		try {
			// getSubId is static, so invoke is given null as its target.
			return ((int[]) Class.forName("android.telephony.SubscriptionManager").getMethod("getSubId", new Class[] { Integer.TYPE }).invoke(null, new Object[] { Integer.valueOf(slot) }))[i];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		// A nonzero events mask adds a listener and zero removes it; any slot other than 0 maps to
		// the second listener.
		if (events != 0) {
			if (slot == 0) {
				firstListener = listener;
			} else {
				secondListener = listener;
			}
			if (!registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.PHONE_STATE");
				context.registerReceiver(callStateReceiver, filter, null, null);
				registered = true;
			}
			// With bit 0x100 set, the listener is also registered with the platform manager for
			// that single bit (256), and only with the phone-state permission.
			if ((events & 0x100) != 0) {
				int permissionCheckResult = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
				if (permissionCheckResult == PackageManager.PERMISSION_GRANTED)
					telephonyManager.listen(listener, 256);
			}
		} else {
			if (slot == 0) {
				firstListener = null;
			} else {
				secondListener = null;
			}
			int permissionCheckResult = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
			if (permissionCheckResult == PackageManager.PERMISSION_GRANTED)
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			// The receiver stays registered while either slot still has a listener.
			if ((firstListener == null) && (secondListener == null)) {
				registered = false;
				context.unregisterReceiver(callStateReceiver);
			}
		}
	}

	/**
	 * Maps the state text, ignoring case: IDLE 0, RINGING 1, OFFHOOK 2; any other text gives 0.
	 */
	public int parseCallState(String state) {
		if (state.equalsIgnoreCase("IDLE"))
			return 0;
		if (state.equalsIgnoreCase("OFFHOOK"))
			return 2;
		if (state.equalsIgnoreCase("RINGING"))
			return 1;
		return 0;
	}

	@Override
	public boolean areSimsReady() {
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		// The subscription id is resolved per call; if the lookup fails, 0 is passed as the id.
		return invokeTelephonyMethod(telephonyManager, "getCallState", querySubId(slot));
	}

	public boolean isSimReady(int slot) {
		int simState = invokeTelephonyMethod(telephonyManager, "getSimState", slot);
		// 1 and 5 are SIM_STATE_ABSENT and SIM_STATE_READY, so an empty slot counts as ready.
		if (!(simState == 1) && !(simState == 5))
			return false;
		return true;
	}
}
