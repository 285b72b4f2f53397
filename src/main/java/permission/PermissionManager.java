/*
 * One shared instance asks for READ_PHONE_STATE and answers at once when it is already granted;
 * otherwise it keeps the callback until the activity passes the results to
 * onRequestPermissionsResult. The pending callback is taken and cleared before it is used, so each
 * request is answered once, and results that arrive with nothing pending are dropped.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the runtime permission the call features need (READ_PHONE_STATE) and tells the
 * callback the outcome; the activity hands its results back through onRequestPermissionsResult.
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionManager instance;
    private PermissionCallback pending;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        // A second request made before the results arrive replaces this callback, which then hears
        // nothing.
        pending = callback;
        activity.requestPermissions(new String[] {permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        // An empty permissions array, as in a request cut short, counts as denied.
        boolean allGranted = permissions.length > 0;
        if (!allGranted) {
            callback.onDenied(Manifest.permission.READ_PHONE_STATE);
        }
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied; each denied permission
            // is reported on its own, and onGranted runs only when none was denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                callback.onDenied(permissions[i]);
            }
        }
        if (allGranted) {
            callback.onGranted();
        }
    }
}
