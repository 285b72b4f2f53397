/*
 * Holds three int resource identifiers in ascending order as compile-time constants; Java inlines
 * them into code that uses them.
 */
package app.resources.group1;

/**
 * Resource identifier constants.
 */
public final class IdConstantsD {
    
    public static final int firstId = 2131165316;
    
    public static final int secondId = 2131165359;
    
    public static final int thirdId = 2131165362;
}
