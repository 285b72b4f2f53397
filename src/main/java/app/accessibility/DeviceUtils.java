/*
 * Holds static device checks and a logging helper: a case-insensitive model-name match against a
 * fixed list, a check that one package is installed as a system app, and a stack-trace joiner that
 * passes its text to log. isDedicatedDevice just forwards to the model check.
 */
package app.accessibility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {
    /**
     * Compares Build.MODEL, ignoring case, with each listed name and returns true on the first
     * match.
     */
    public static boolean isDedicatedDeviceModel() {
        String[] deviceModels = new String[]{"BAOYI", "X1"};
        for (int i = 0; i < deviceModels.length; i++) {
            if (android.os.Build.MODEL.equalsIgnoreCase(deviceModels[i]))
                return true;
        }

        return false;
    }

    public static boolean isMiuiCloudServiceInstalled(Context context) {
        PackageManager packageInfo = context.getPackageManager();
        boolean isCloudServiceInstalled = false;

        try {
            ApplicationInfo cloudServiceAppInfo = packageInfo.getPackageInfo("com.miui.cloudservice", 0).applicationInfo;
            // The package must be installed and carry FLAG_SYSTEM; a user-installed copy gives
            // false, and a missing package ends in the catch, which also gives false.
            if ((cloudServiceAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isCloudServiceInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isCloudServiceInstalled = false;
        }

        return isCloudServiceInstalled;
    }

    /**
     * 拼接调用堆栈
     **/
    public static void logException(String tag, Exception e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement s : stackTrace) {
            sb.append(s.toString()).append("\n");
        }
        log(tag,sb.toString());
    }


    public static void log(String tag, String msg) {
    }

    public static boolean isDedicatedDevice() {
        return isDedicatedDeviceModel();
    }
}
