package resources;

/**
 * ResourceIds
 */
public final class ResourceIds {
    /**
     * resource id
     */
    public static final int layoutId = 2131296594;
}
