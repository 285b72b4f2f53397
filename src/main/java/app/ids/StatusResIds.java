/*
 * Holds integer resource identifiers as constants that other code refers to by name.
 */
package app.ids;

public final class StatusResIds {
    public static final int summaryTextRes = 0x7F110126;
    public static final int statusIconRes = 0x7F110132;
    public static final int titleTextRes = 0x7F110133;

}
