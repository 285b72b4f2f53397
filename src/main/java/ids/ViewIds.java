/*
 * Holds one compile-time integer resource identifier as a constant.
 */
package ids;

public final class ViewIds {

    public final static int resourceId = 2131296593;

}
