/*
 * Delivers call-state changes for two SIM slots from the system phone-state broadcast. It picks
 * the slot by comparing the broadcast state with each slot's current call state, not by a
 * subscription extra. listen keeps one listener per slot and registers one shared receiver on
 * first use. The receiver re-queries both slots through getCallState, which resolves subscription
 * ids by reflection each time. The receiver catches any Exception, so a malformed broadcast or a
 * failing query only skips delivery.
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

public class SafePhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			try {
				// A broadcast without a state extra is ignored before parseCallState is reached.
				if (!intent.hasExtra("state")) {
					return;
				}
				String state = intent.getStringExtra("state");
				String incomingNumber = intent.getStringExtra("incoming_number");
				int callState = parseCallState(state);
				boolean isSim0Ready = isSimReady(0);
				// A slot that is not ready keeps -1, which no parsed state equals, so its listener
				// is skipped.
				int i = -1;
				if (isSim0Ready) {
					i = getCallState(0);
				}
				int j = -1;
				if (isSimReady(1)) {
					j = getCallState(1);
				}
				// One broadcast can reach both listeners: if both slots report the parsed state,
				// say both idle (0) after a call ends, each listener gets the event.
				if ((callState == i) && (firstListener != null)) {
					firstListener.onCallStateChanged(callState, incomingNumber);
				}
				if ((callState == j) && (secondListener != null)) {
					secondListener.onCallStateChanged(callState, incomingNumber);
				}
			} catch (Exception ex) {
				return;
			}
		}
	};
	private PhoneStateListener firstListener;
	private PhoneStateListener secondListener;
	private long firstSubId;
	private long secondSubId;
	private boolean registered = false;

	public SafePhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
		firstSubId = querySubId(0);
		secondSubId = querySubId(1);
	}

	// Looks up the subscription id of a SIM slot via reflection
	public int querySubId(int slot) {
		// Stays 0 when the reflective call fails or returns a null or empty array; only the first
		// id in the array is used.
		int subId = 0;
		try {
			// SubscriptionManager.getSubId(int) is static, so invoke gets a null receiver.
			int[] subIds = (int[]) Class.forName("android.telephony.SubscriptionManager")
					.getMethod("getSubId", new Class[] { Integer.TYPE })
					.invoke(null, new Object[] { Integer.valueOf(slot) });
			if (subIds != null && subIds.length > 0) {
				subId = subIds[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subId;
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int subId) {
		// A nonzero events mask adds a listener and zero removes it; subId 0 selects the first
		// listener and any other value the second.
		if (events != 0) {
			if (subId == 0) {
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
				if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
					telephonyManager.listen(listener, 256);
				}
			}
		} else {
			if (subId == 0) {
				firstListener = null;
			} else {
				secondListener = null;
			}
			// Clearing with LISTEN_NONE runs whether or not the platform registration was ever
			// made.
			int permissionCheckResult = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
			if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
			// The receiver is torn down only once neither slot has a listener.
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
		if (state.equalsIgnoreCase("IDLE")) {
			return 0;
		} else if (state.equalsIgnoreCase("OFFHOOK")) {
			return 2;
		} else if (state.equalsIgnoreCase("RINGING")) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean areSimsReady() {
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		// The subscription id is resolved on each call; if the lookup fails, 0 is passed as the
		// id.
		return invokeTelephonyMethod(telephonyManager, "getCallState", querySubId(slot));
	}

	public boolean isSimReady(int slot) {
		// Queried by slot index rather than subscription id; ABSENT counts as ready so an empty
		// slot does not block areSimsReady.
		int simState = invokeTelephonyMethod(telephonyManager, "getSimState", slot);
		if ((simState == TelephonyManager.SIM_STATE_ABSENT) || (simState == TelephonyManager.SIM_STATE_READY)) {
			return true;
		}
		return false;
	}
}
