/*
 * Gathers collection helpers from t_2, k_2, l_2, m_2, p_2 and q_2 into one static class that
 * extends t_2. Every method passes its arguments unchanged to the same-named method of one of
 * those classes and returns its result. Behavior on null, empty or out-of-range input is therefore
 * whatever the target does. The class holds no state and needs no order of calls.
 */
package g3;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class j_2 extends t_2 {
    /**
     * All ten parameters, including the trailing int and Object, are passed through as given, and
     * no defaults are added here.
     */
    public static String A(Iterable iterable, CharSequence sequence, CharSequence sequence1, CharSequence sequence2,
            int i, CharSequence sequence3, q3.l_2 function, int j, Object o) {
        return t_2.A(iterable, sequence, sequence1, sequence2, i, sequence3, function, j, o);
    }

    /**
     * Qualified t_2 calls bind to the superclass member, so these same-named methods do not
     * recurse into themselves.
     */
    public static Object B(List list) {
        return t_2.B(list);
    }

    public static Comparable C(Iterable iterable) {
        return t_2.C(iterable);
    }

    public static List D(Collection collection, Iterable iterable) {
        return t_2.D(collection, iterable);
    }

    public static List E(Collection collection, Object o) {
        return t_2.E(collection, o);
    }

    public static Object F(Iterable iterable) {
        return t_2.F(iterable);
    }

    public static List J(Iterable iterable) {
        return t_2.J(iterable);
    }

    public static List L(Collection collection) {
        return t_2.L(collection);
    }

    public static Set M(Iterable iterable) {
        return t_2.M(iterable);
    }

    public static List N(Iterable iterable, Iterable other) {
        return t_2.N(iterable, other);
    }

    /**
     * From here on the target class differs from method to method. The class named in each call is
     * the one to check before changing behavior.
     */
    public static List b(Object o) {
        return k_2.b(o);
    }

    public static int e(List list, Comparable comparable, int i, int j, int k, Object o) {
        return l_2.e(list, comparable, i, j, k, o);
    }

    public static List f() {
        return l_2.f();
    }

    public static int g(List list) {
        return l_2.g(list);
    }

    public static List h(Object... elements) {
        return l_2.h(elements);
    }

    public static List i(Object... elements) {
        return l_2.i(elements);
    }

    public static List j(Object... elements) {
        return l_2.j(elements);
    }

    public static List k(List list) {
        return l_2.k(list);
    }

    public static void m() {
        l_2.m();
    }

    public static int n(Iterable iterable, int i) {
        return m_2.n(iterable, i);
    }

    public static void o(List list) {
        p_2.o(list);
    }

    public static boolean p(Collection collection, Iterable iterable) {
        return q_2.p(collection, iterable);
    }

    public static boolean q(Collection collection, Object[] array) {
        return q_2.q(collection, array);
    }

    /**
     * The return type is x3.d_2, a different class from g3.d_2 despite the shared simple name.
     */
    public static x3.d_2 r(Iterable iterable) {
        return t_2.r(iterable);
    }

    public static boolean s(Iterable iterable, Object o) {
        return t_2.s(iterable, o);
    }

    public static List t(List list, int i) {
        return t_2.t(list, i);
    }

    public static Object v(List list) {
        return t_2.v(list);
    }

    /**
     * Takes the same arguments as A plus an Appendable, and passes them straight to t_2.y.
     */
    public static Appendable y(Iterable iterable, Appendable appendable, CharSequence sequence, CharSequence sequence1,
            CharSequence sequence2, int i, CharSequence sequence3, q3.l_2 function, int j, Object o) {
        return t_2.y(iterable, appendable, sequence, sequence1, sequence2, i, sequence3, function, j, o);
    }
}
