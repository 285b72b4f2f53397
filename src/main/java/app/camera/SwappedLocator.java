package app.camera;

import android.graphics.Rect;

import location.NinePartLocation;

/**
 * SwappedLocator
 */
public class SwappedLocator extends LocationCalculator {
    /**
     * Calculate location of rect, with width and height swapped.
     *
     * @param area fgField
     * @param width picture's width
     * @param height picture's height
     * @param orientation moving cameraOrientation. degree, example: 90
     * @return location of the rect among the nine parts
     */
    public NinePartLocation calcLocation(final Rect area, final int width, final int height, final int orientation) {
        // Here the height is used for the x split and the width for the y split. Each orientation
        // then uses the formula that DirectLocator uses for the orientation 90 degrees higher. For
        // example, 270 here matches 0 there.
        NinePartLocation location;
        final int centerX = area.centerX();
        final int centerY = area.centerY();

        final int locOfX = getPartIndex(centerX, height);
        final int locOfY = getPartIndex(centerY, width);

        switch (orientation) {
            case 0:
                final int swappedMaxRotate = reverseIndex(locOfY, orientation);
                location = NinePartLocation.values()[swappedMaxRotate + locOfX * 3];
                break;
            case 90:
                final int finalX = reverseIndex(locOfX, orientation);
                final int finalY = reverseIndex(locOfY, orientation);
                location = NinePartLocation.values()[finalX + finalY * 3];
                break;
            case 180:
                final int swappedMinRotate = reverseIndex(locOfX, orientation);
                location = NinePartLocation.values()[swappedMinRotate * 3 + locOfY];
                break;
            case 270:
                location = NinePartLocation.values()[locOfX + locOfY * 3];
                break;
            // Orientations other than 0, 90, 180 and 270 yield CENTERCENTER.
            default:
                location = NinePartLocation.CENTERCENTER;
        }
        return location;
    }

}
