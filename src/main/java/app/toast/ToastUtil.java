/*
 * Shows short text toasts from string resources, and silently does nothing when the context is
 * null or the static enabled switch is off.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static boolean enabled = true;

    public static void showToast(Context context, int resId) {
        if (context == null || !enabled) {
            return;
        }
        Toast toast = CustomToast.createTextToast(context, resId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
