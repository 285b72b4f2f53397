/*
 * Holds three int resource identifiers as compile-time constants, each one above the previous;
 * Java inlines them into code that uses them.
 */
package app.resources.group0;

/**
 * Resource identifier constants.
 */
public final class IdConstantsB {
    
    public static final int firstId = 2131165296;
    
    public static final int secondId = 2131165297;
    
    public static final int thirdId = 2131165298;
}
