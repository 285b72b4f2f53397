/*
 * Delivers call-state changes for two SIM slots from the system phone-state broadcast instead of
 * from per-slot telephony listeners. The constructor caches the subscription ids of slots 0 and 1.
 * listen stores one listener per slot and registers one shared receiver on first use. The receiver
 * sends each broadcast to the slot whose cached id matches the intent's subscription extra, and
 * the receiver is unregistered once both slots are cleared.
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

public class GeminiLessPhoneMonitor extends PhoneMonitor {
	private TelephonyManager telephonyManager;
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String state = intent.getStringExtra("state");
			String incomingNumber = intent.getStringExtra("incoming_number");
			GeminiLessPhoneMonitor monitor = GeminiLessPhoneMonitor.this;
			int callState = monitor.parseCallState(state);
			// A missing extra yields -1; a broadcast whose id matches neither cached id reaches no
			// listener.
			int subId = intent.getIntExtra("subscription", -1);
			// The ids are read only in the constructor, so routing reflects the subscriptions
			// present when this monitor was built.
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
	private int firstSubId;
	private int secondSubId;
	/**
	 * Records whether callStateReceiver is registered, so it is registered once however many
	 * listeners are added.
	 */
	private boolean registered = false;

	public GeminiLessPhoneMonitor(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
		firstSubId = getSubId(0);
		secondSubId = getSubId(1);
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		// A nonzero events mask adds a listener and zero removes it; any slot other than 0 is
		// treated as the second slot.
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
			// When bit 0x100 is set, the listener is also registered with the platform manager for
			// that single bit (256), and only if the phone-state permission is held.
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
			// The platform registration is cleared with LISTEN_NONE even if it was never made.
			int permissionCheckResult = context.checkSelfPermission("android.permission.READ_PHONE_STATE");
			if (permissionCheckResult == PackageManager.PERMISSION_GRANTED)
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			// Unregistering waits until both slots are empty, so removing one slot's listener
			// keeps the other slot receiving broadcasts.
			if ((firstListener == null) && (secondListener == null)) {
				registered = false;
				context.unregisterReceiver(callStateReceiver);
			}
		}
	}

	/**
	 * Maps the broadcast state text, ignoring case, to platform call-state values: IDLE 0, RINGING
	 * 1, OFFHOOK 2; any other text also gives 0.
	 */
	public int parseCallState(String state) {
		if (state.equalsIgnoreCase("IDLE"))
			return 0;
		else if (state.equalsIgnoreCase("OFFHOOK"))
			return 2;
		else if (state.equalsIgnoreCase("RINGING"))
			return 1;
		return 0;
	}

	@Override
	public boolean areSimsReady() {
		return isSimReady(0) && isSimReady(1);
	}

	@Override
	public int getCallState(int slot) {
		// Unlike the ids the receiver uses, this subscription id is looked up again on every call.
		return invokeTelephonyMethodSub(telephonyManager, "getCallState", getSubId(slot));
	}

	public boolean isSimReady(int slot) {
		int i = invokeTelephonyMethod(telephonyManager, "getSimState", slot);
		// 1 and 5 are the platform values of SIM_STATE_ABSENT and SIM_STATE_READY, so an empty
		// slot counts as ready.
		if ((i == 1) || (i == 5))
			return true;
		return false;
	}
}
