package permission;

/**
 * The outcome of a permission request.
 */
public interface PermissionCallback {
    /** A permission was denied. */
    void onDenied(String permissionName);

    /** Every permission asked for is granted. */
    void onGranted();
}
