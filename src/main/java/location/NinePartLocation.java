package location;

/**
 * The nine parts of a picture, in row-major order (index = row * 3 + column), each with the key
 * its spoken name is looked up by.
 */
public enum NinePartLocation {
    TOPLEFT("up_left"),
    TOPCENTER("up_middle"),
    TOPRIGHT("up_right"),
    CENTERLEFT("middle_left"),
    CENTERCENTER("center"),
    CENTERRIGHT("middle_right"),
    BOTTOMLEFT("bottom_left"),
    BOTTOMCENTER("bottom_middle"),
    BOTTOMRIGHT("bottom_right");

    public final String locationKey;

    NinePartLocation(String locationKey) {
        this.locationKey = locationKey;
    }
}
