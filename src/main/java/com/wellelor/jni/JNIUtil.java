/*
 * Exposes native methods through static Java entry points. Five of the seven natives are private
 * and are reached only through call_ wrappers, which pass their arguments through unchanged.
 * JniReload and updateauthdata are public natives and are called directly. call_updatedata turns
 * its two strings into char arrays and hands each array to the native together with its length.
 */
package com.wellelor.jni;

import java.util.Arrays;

public class JNIUtil {

    public static native int JniReload();

    public static int type = 1;

    private static native int updateboot(int type);

    private static native String getfielddata(int type);

    private static native int getTTSType(int source);

    private static native int updatedata(int type, char[] arr_update1, int update1_len,
            char[] arr_update2, int update2_len);

    public static native int updateauthdata(byte[] arr_old, String model);

    private static native String debugstr();

    public static String call_debug_str() {
        return debugstr();
    }

    public static int call_getTTSType(int source) {
        return getTTSType(source);
    }

    public static String call_getfielddata(int type) {
        return getfielddata(type);
    }

    public static int call_updateboot(int update) {
        return updateboot(update);
    }

    /**
     * A null mstr1 or mstr2 throws NullPointerException before the native call. For "ab" and ""
     * the native receives lengths 2 and 0.
     */
    public static int call_updatedata(int type, String mstr1, String mstr2) {
        int update1_len = mstr1.toCharArray().length;
        char[] arr_update1 = Arrays.copyOf(mstr1.toCharArray(), update1_len);
        int update2_len = mstr2.toCharArray().length;
        char[] arr_update2 = Arrays.copyOf(mstr2.toCharArray(), update2_len);
        return updatedata(type, arr_update1, update1_len, arr_update2, update2_len);
    }
}
