/*
 * Gathers static array helpers under one class name. Each method passes its arguments unchanged to
 * the same-named static method of g_2 or h_2 and returns that result. Nothing is computed or
 * stored here.
 */
package g3;

import java.util.List;

public final class d_2 extends h_2 {
    public static List b(Object[] array) {
        return g_2.b(array);
    }

    public static byte[] c(byte[] array, byte[] other, int i, int j, int k) {
        return g_2.c(array, other, i, j, k);
    }

    public static byte[] e(byte[] array, byte[] other, int i, int j, int k, int l, Object o) {
        return g_2.e(array, other, i, j, k, l, o);
    }

    public static Object[] f(Object[] array, Object[] other, int i, int j, int k, int l, Object o) {
        return g_2.f(array, other, i, j, k, l, o);
    }

    public static byte[] g(byte[] array, int i, int j) {
        return g_2.g(array, i, j);
    }

    public static void h(Object[] array, Object value, int i, int j) {
        g_2.h(array, value, i, j);
    }

    public static void i(Object[] array, Object value, int i, int j, int k, Object o) {
        g_2.i(array, value, i, j, k, o);
    }

    /**
     * The qualified h_2 call binds to the member seen from the superclass, so it does not call
     * back into this method even though the signature matches.
     */
    public static List k(Object[] array, int i) {
        return h_2.k(array, i);
    }

    public static List l(Object[] array) {
        return h_2.l(array);
    }

    public static int n(Object[] array) {
        return h_2.n(array);
    }

    public static char p(char[] chars) {
        return h_2.p(chars);
    }

    public static Object q(Object[] array) {
        return h_2.q(array);
    }

    public static List s(Object[] array) {
        return h_2.s(array);
    }

    public static List t(Object[] array) {
        return h_2.t(array);
    }
}
