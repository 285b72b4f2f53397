/*
 * Holds two network-related helpers. showToast wraps the context in a theme looked up by resource
 * name before showing a toast. isNetworkConnected walks from the connectivity service to the
 * active network to that network's capabilities, and treats a null at any step as not connected.
 * Each failure path logs one message naming the step that came back null.
 */
package telrozo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

/**
 * network related tools
 */
public class NetworkUtils {
    /**
     * showToast by theme color.
     * @param context Context
     * @param text String
     * @param length duration
     */
    public static void showToast(Context context, String text, int length) {
        if (context == null) {
            Log.e("NetworkUtils", "context is null");
            return;
        }
        // getIdentifier takes the fully qualified "package:type/name" form here, so the other two
        // arguments are null; it returns 0 when no such style exists.
        int androidhwStyle = context.getResources().getIdentifier(
                "androidhwext:style/Theme.Emui", null, null);
        // The toast is built from this wrapper, so its views take their styling from the wrapped
        // theme.
        final Context contextThemWrapper = new ContextThemeWrapper(context, androidhwStyle);
        Toast.makeText(contextThemWrapper, text, length).show();
    }

    /**
     * isNetworkConnected
     * @param context Context
     * @return true(connected) false(not connected)
     */
    public static boolean isNetworkConnected(Context context) {
        // Set on each failure branch; the success path returns early, so the log at the end runs
        // only on failure.
        String excMessage;
        if (context == null) {
            excMessage = "context is null";
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                excMessage = "isNetworkConnected: connectivityManager null";
            } else {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    excMessage = "network is null";
                } else {
                    NetworkCapabilities networkCapabilities = connectivityManager
                            .getNetworkCapabilities(network);
                    if (networkCapabilities == null) {
                        excMessage = "activeNetwork is null";
                    } else {
                        // Returns true when the active network uses any of Wi-Fi, cellular,
                        // Ethernet or Bluetooth; a network with none of these four transports
                        // returns false without logging.
                        return networkCapabilities.hasTransport(NetworkCapabilities
                                .TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities
                                .TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities
                                .TRANSPORT_ETHERNET)
                                || networkCapabilities.hasTransport(NetworkCapabilities
                                .TRANSPORT_BLUETOOTH);
                    }
                }
            }
        }
        Log.e("NetworkUtils", excMessage);
        return false;
    }
}
