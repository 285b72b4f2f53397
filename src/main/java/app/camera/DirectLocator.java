/*
 * Maps the center of a rectangle to one of nine grid cells. Each axis is split into thirds by
 * getPartIndex, giving a column (locOfX) and a row (locOfY) from 0 to 2. The pair is then turned
 * according to the orientation, using reverseIndex to swap 0 and 2, and looked up in
 * NinePartLocation.values() as row * 3 + column.
 */
package app.camera;

import android.graphics.Rect;
import android.util.Log;

import location.NinePartLocation;

/**
 * DirectLocator
 */
public class DirectLocator extends LocationCalculator {
    /**
     * Calculate location of rect.
     *
     * @param area fgField
     * @param width picture's width
     * @param height picture's height
     * @param orientation moving cameraOrientation. degree, example: 90
     * @return location of the rect among the nine parts
     */
    public NinePartLocation calcLocation(final Rect area, final int width,
        final int height, final int orientation) {
        Log.d("CoordinatesCalc", "calcLocation : area=" + area + " width=" + width + " height=" + height
            + " orientation=" + orientation);

        final int centerX = area.centerX();
        final int centerY = area.centerY();

        // For example, width 300 gives boundaries 100 and 200, so centerX 150 yields column 1; a
        // center exactly on a boundary falls into the lower part.
        final int locOfX = getPartIndex(centerX, width);
        final int locOfY = getPartIndex(centerY, height);
        Log.d("CoordinatesCalc", "calcLocation: locOfX=" + locOfX + " locOfY=" + locOfY);

        final NinePartLocation location;
        switch (orientation) {
            case 0:
                // For example, row 2 and column 0 give index 6.
                location = NinePartLocation.values()[locOfY * 3 + locOfX];
                break;
            case 90:
                // At 90 degrees the flipped row becomes the column and the original column becomes
                // the row: locOfY 0 and locOfX 1 give 2 + 1 * 3 = 5.
                final int swappedMinRotate = reverseIndex(locOfY, orientation);
                location = NinePartLocation.values()[swappedMinRotate + locOfX * 3];
                break;
            case 180:
                // At 180 degrees both axes are flipped in place, so cell 0 maps to 8 and the
                // middle cell stays at 4.
                final int finalX = reverseIndex(locOfX, orientation);
                final int finalY = reverseIndex(locOfY, orientation);
                location = NinePartLocation.values()[finalX + finalY * 3];
                break;
            case 270:
                // At 270 degrees the flipped column becomes the row: locOfX 0 and locOfY 1 give 2
                // * 3 + 1 = 7.
                final int swappedMaxRotate = reverseIndex(locOfX, orientation);
                location = NinePartLocation.values()[swappedMaxRotate * 3 + locOfY];
                break;
            default:
                // Any other angle, such as 45 or -90, falls back to the center cell.
                location = NinePartLocation.CENTERCENTER;
        }
        return location;
    }
}
