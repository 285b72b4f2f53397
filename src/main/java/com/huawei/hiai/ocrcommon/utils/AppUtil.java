/*
 * Static helpers that query the package manager, the display and storage about this app or another
 * installed app. Most lookups check their inputs and log a reason when they fail. They turn
 * missing packages or resources into a neutral result: 0 for numbers, an empty string for text,
 * and false or null otherwise. The one-argument version lookups apply the two-argument ones to the
 * context's own package. getClientAppName relies on getPackageContext to load another app's label
 * resource.
 */
package com.huawei.hiai.ocrcommon.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

import java.util.List;

public class AppUtil {
    private static final int INVALID = 0;
    private static final String INVALID_STRING = "";
    /**
     * pkgList entries containing this separator are skipped by getPkgNameByPid.
     */
    private static final String SHARED_UID_STRING = ":";
    /**
     * Package names containing this shared system user id are skipped the same way.
     */
    private static final String SYSTEM_APPLICATION = "android.uid.system";
    private static final String TAG = AppUtil.class.getSimpleName();
    private static final String UNKNOW = "unknow";

    /**
     * Fills a new DisplayMetrics from the default display and returns its pixel height; a null
     * activity gives 0.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    /**
     * Shorthand for the two-argument version, using this context's own package name.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return 0;
        }
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Same as getVersionCode(Context), but for the version name.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return "";
        }
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Returns true only when getApplicationInfo succeeds; a NameNotFoundException means the
     * package is not installed and gives false.
     */
    public static boolean isAppExists(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ArTranslateLog.error(TAG, "packageName is empty");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            ArTranslateLog.error(TAG, "get PackageManager failed");
            return false;
        }
        try {
            packageManager.getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ArTranslateLog.error(TAG, "app is not installed PackageManager.NameNotFoundException: " + packageName);
            return false;
        }
    }

    public static String getAppCachePath(Context context) {
        // The internal cache dir is used when external storage is both unmounted and removable,
        // or when the external cache dir is unavailable. Every other case takes the external cache dir.
        if ((!("mounted".equals(Environment.getExternalStorageState())) && Environment.isExternalStorageRemovable())
                || context.getExternalCacheDir() == null) {
            // Both branches log the chosen path with debug, which prints only on debug beta
            // builds.
            ArTranslateLog.debug(TAG, "getCacheDir: " + context.getCacheDir().getPath());
            return context.getCacheDir().getPath();
        }
        ArTranslateLog.debug(TAG, "getExternalCacheDir: " + context.getExternalCacheDir().getPath());
        return context.getExternalCacheDir().getPath();
    }

    /**
     * Resolves the label in two steps. getApplicationInfo yields the label resource id, and a
     * context created for that package resolves the id against that package's own resources,
     * because a resource id belongs to the package that defines it. Every failure along the way
     * returns an empty string.
     */
    public static String getClientAppName(Context context, String packageName) {
        if (context == null) {
            ArTranslateLog.error(TAG, "getClientAppName context is null");
            return "";
        } else if (TextUtils.isEmpty(packageName)) {
            ArTranslateLog.error(TAG, "getClientAppName packageName is empty");
            return "";
        } else {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                ArTranslateLog.error(TAG, "packageManager is null");
                return "";
            }
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                if (info == null) {
                    ArTranslateLog.error(TAG, "applicationInfo is null");
                    return "";
                }
                Context packageContext = getPackageContext(context, packageName);
                if (packageContext == null) {
                    ArTranslateLog.error(TAG, "packageContext is null");
                    return "";
                }
                // A labelRes of 0, from an app with no label resource, makes getString throw
                // Resources.NotFoundException, which the catch below turns into an empty string.
                return packageContext.getString(info.labelRes);
            } catch (PackageManager.NameNotFoundException e) {
                ArTranslateLog.error(TAG, "getApplicationInfo packageName: " + packageName);
                return "";
            } catch (Resources.NotFoundException e) {
                ArTranslateLog.error(TAG, "label resource not found packageName: " + packageName);
                return "";
            }
        }
    }

    /**
     * Returns null for a null context, an empty name or an uninstalled package, so callers must
     * check the result before using it.
     */
    public static Context getPackageContext(Context context, String packageName) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return null;
        } else if (TextUtils.isEmpty(packageName)) {
            ArTranslateLog.error(TAG, "packageName is empty");
            return null;
        } else {
            try {
                return context.createPackageContext(packageName, 2);
            } catch (PackageManager.NameNotFoundException e) {
                ArTranslateLog.error(TAG, "createPackageContext packageName: " + packageName);
                return null;
            }
        }
    }

    /**
     * Finds the first process whose pid matches and returns the first entry in its pkgList that
     * contains neither the system shared-uid marker nor a colon. If no process matches, or every
     * name is filtered out, packageName is returned instead. Example: a matching process with
     * pkgList ["a:b", "x.y"] returns "x.y", and one with only ["a:b"] returns packageName.
     */
    private static String getPkgNameByPid(String packageName, List<ActivityManager.RunningAppProcessInfo> processInfoList, int pid) {
        for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
            if (process.pid != pid) {
                continue;
            }
            String[] pkgNameList = process.pkgList;
            if (pkgNameList != null && pkgNameList.length > 0) {
                for (String pgkName : pkgNameList) {
                    if (!pgkName.contains(SYSTEM_APPLICATION) && !pgkName.contains(SHARED_UID_STRING)) {
                        return pgkName;
                    }
                }
            }
            // only the first process with the matching pid is examined
            break;
        }
        return packageName;
    }

    /**
     * Every failure path returns 0, so a caller cannot tell an error from a package whose version
     * code really is 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return 0;
        } else if (TextUtils.isEmpty(packageName)) {
            ArTranslateLog.error(TAG, "packageName is empty");
            return 0;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    ArTranslateLog.error(TAG, "get PackageManager failed");
                    return 0;
                }
                // Flag 0 requests only the basic package info, which already includes the version
                // fields.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo == null) {
                    ArTranslateLog.error(TAG, "packageInfo is null");
                    return 0;
                }
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                ArTranslateLog.error(TAG, "getVersionCode getPackageInfo failed packageName: " + packageName);
                return 0;
            }
        }
    }

    /**
     * Works like getVersionCode but returns versionName, which is null for a package that declares
     * none; failures give an empty string.
     */
    public static String getVersionName(Context context, String packageName) {
        if (context == null) {
            ArTranslateLog.error(TAG, "context is null");
            return "";
        } else if (TextUtils.isEmpty(packageName)) {
            ArTranslateLog.error(TAG, "packageName is empty");
            return "";
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    ArTranslateLog.error(TAG, "get PackageManager failed");
                    return "";
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo == null) {
                    ArTranslateLog.error(TAG, "packageInfo is null");
                    return "";
                }
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ArTranslateLog.error(TAG, "getPackageInfo failed packageName: " + packageName);
                return "";
            }
        }
    }

    private AppUtil() {
    }
}
