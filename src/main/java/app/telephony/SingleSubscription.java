package app.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import phonestate.PhoneMonitor;

/**
 * For devices with one subscription: registration and state both go to the "phone" service, and
 * every slot but 0 is reported idle.
 */
public class SingleSubscription extends PhoneMonitor {
	private TelephonyManager telephonyManager;

	public SingleSubscription(Context context) {
		super(context);

		telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slot) {
		// The slot is not passed to the platform; both slots share one registration there.
		if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			telephonyManager.listen(listener, events);
		}
		super.listen(listener, events, slot);
	}

	@Override
	public boolean areSimsReady() {
		int i = telephonyManager.getSimState();
		// The one slot counts as ready when its SIM is absent or ready.
		return (i == TelephonyManager.SIM_STATE_ABSENT) || (i == TelephonyManager.SIM_STATE_READY);
	}

	@Override
	public int getCallState(int slot) {
		if (slot != 0) {
			return TelephonyManager.CALL_STATE_IDLE;
		}
		return telephonyManager.getCallState();
	}

	/**
	 * True when the "phone" service exists and the device has a radio (chipsets of this kind also
	 * run tablets without one).
	 */
	public boolean hasTelephony() {
		return telephonyManager != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
