/*
 * Delivers call-state changes for two SIM slots from the system phone-state broadcast. Each
 * broadcast goes, by its subscription extra, to the slot whose subscription id was cached at
 * construction. listen stores one listener per slot, registers one shared receiver on first use
 * and unregisters it once both slots are cleared. getCallState, by contrast, resolves the
 * subscription id again on every call.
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

public class SubscriptionExtraPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String state = intent.getStringExtra("state");
			String incomingNumber = intent.getStringExtra("incoming_number");
			SubscriptionExtraPhoneMonitor monitor = SubscriptionExtraPhoneMonitor.this;
			int callState = monitor.parseCallState(state);
			// The int extra is widened to long to match the cached ids; a missing extra gives -1,
			// which selects a slot only if that slot's cached id is also -1.
			long subId = intent.getIntExtra("subscription", -1);
			// The cached ids are never refreshed, so routing reflects the subscriptions present
			// when this monitor was built.
			if (subId == firstSubId) {
				if (firstListener != null) {
					firstListener.onCallStateChanged(callState, incomingNumber);
				}
			} else if (subId == secondSubId) {
				if (secondListener != null) {
					secondListener.onCallStateChanged(callState, incomingNumber);
				}
			}
		}
	};
	private PhoneStateListener firstListener;
	private PhoneStateListener secondListener;
	private long firstSubId;
	private long secondSubId;
	private boolean registered = false;

	public SubscriptionExtraPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
		firstSubId = querySubId(0);
		secondSubId = querySubId(1);
	}

	// Looks up the subscription id of a SIM slot via reflection
	public int querySubId(int slot) {
		// Only element 0 is read; a null array, an empty array or a reflective failure throws
		// inside the try, and each of these gives 0.
		int i = 0;
		try {
			// getSubId is a static method, so invoke receives null as the target.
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
			// The registered flag keeps the receiver from being registered twice when the second
			// slot's listener arrives.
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
			// Unregistering waits until both slots are empty, so removing one slot leaves the
			// other slot's broadcasts flowing.
			if ((firstListener == null) && (secondListener == null)) {
				registered = false;
				// Errors from unregistering are logged and ignored.
				try {
					context.unregisterReceiver(callStateReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
		// The subscription id is looked up per call; if the lookup fails, 0 is used.
		return invokeTelephonyMethod(telephonyManager, "getCallState", querySubId(slot));
	}

	public boolean isSimReady(int slot) {
		int simState = invokeTelephonyMethod(telephonyManager, "getSimState", slot);
		// 1 and 5 are SIM_STATE_ABSENT and SIM_STATE_READY; any other state is not ready.
		if (!(simState == 1) && !(simState == 5))
			return false;
		return true;
	}
}
