/*
 * Holds one integer style resource identifier as a constant for other code to reference.
 */
package app.resid;

public final class ThemeResIds {
    public static final int themeStyleRes = 0x7F100045;

}
