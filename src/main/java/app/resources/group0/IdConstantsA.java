/*
 * Holds one int resource identifier as a compile-time constant; Java inlines it into any code that
 * uses it.
 */
package app.resources.group0;

/**
 * Resource identifier constants.
 */
public final class IdConstantsA {
    
    public static final int resourceId = 2130968853;
}
