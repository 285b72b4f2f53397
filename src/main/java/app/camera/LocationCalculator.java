package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.huawei.accessibility.ailib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import detection.DetectedObject;
import cache.FrameData;
import location.NinePartLocation;

/**
 * Abstract class for LocationCalculator.
 */
public abstract class LocationCalculator {
    /**
     * Keys must equal the locationKey values of every NinePartLocation. A key missing here makes
     * get() return null, and unboxing that null for getString throws a NullPointerException.
     */
    public static Map<String, Integer> locationNameIds = new HashMap<String, Integer>();

    static {
        locationNameIds.put("up_left", R.string.up_left);
        locationNameIds.put("up_middle", R.string.up_middle);
        locationNameIds.put("up_right", R.string.up_right);
        locationNameIds.put("middle_left", R.string.middle_left);
        locationNameIds.put("center", R.string.center);
        locationNameIds.put("middle_right", R.string.middle_right);
        locationNameIds.put("bottom_left", R.string.bottom_left);
        locationNameIds.put("bottom_middle", R.string.bottom_middle);
        locationNameIds.put("bottom_right", R.string.bottom_right);
    }

    /**
     * get locationName
     *
     * @param context context
     * @param ninePartsEnum ninePartsEnum
     * @return locationName
     */
    public static String getLocationName(final Context context, final NinePartLocation ninePartsEnum) {
        // Unlike getLocationDescription, this has no null checks, so context and ninePartsEnum
        // must be non-null.
        return context.getString(locationNameIds.get(ninePartsEnum.locationKey));
    }

    /**
     * get LocationDescription
     *
     * @param context context
     * @param ninePartsEnum ninePartsEnum
     * @return LocationDescription
     */
    public static String getLocationDescription(final Context context, final NinePartLocation ninePartsEnum) {
        // If either argument is null, the result is an empty string and a warning is logged,
        // rather than an exception.
        if (context != null && ninePartsEnum != null) {
            String whichPart = context.getString(locationNameIds.get(ninePartsEnum.locationKey));
            return context.getString(R.string.one_location, whichPart, "");
        }
        Log.w("CoordinatesCalc", "context or ninePartsEnum is null");
        return "";
    }

    /**
     * ratio
     *
     * @param area area
     * @param width width
     * @param height height
     * @return ratio of width
     */
    public float widthRatio(final Rect area, final int width, final int height) {
        // Returns 0 for a null area or a zero width instead of an infinite or NaN ratio. The
        // height argument does not take part in the result.
        if (area != null && width != 0) {
            return (float) area.width() / width;
        }
        return 0;
    }

    /**
     * get Index
     * @param ind ind
     * @param orientation orientation
     * @return Index
     */
    public int reverseIndex(final int ind, final int orientation) {
        // Mirrors 0 and 2 and leaves 1, or any other value, unchanged. The orientation argument
        // has no effect.
        if (ind == 2) {
            return 0;
        }
        if (ind == 0) {
            return 2;
        }
        return ind;
    }

    /**
     * Select best index from result.
     * @param result detect result
     * @return index of best, or -1
     */
    public int selectBestIndex(final FrameData result) {
        if (result == null || result.getObjects() == null) {
            return -1;
        }

        // Type 9999 takes precedence over all others whenever any box of that type exists.
        final int allIndex = this.findLargestOfType(result, 9999);
        if (allIndex != -1) {
            return allIndex;
        }

        final int singleIndex = this.findLargestOfType(result, 2);
        final int multiPersonIndex = this.findLargestOfType(result, 3);
        if (singleIndex != -1 && multiPersonIndex != -1) {
            final Rect singleBox = result.getObjects().get(singleIndex).getRect();
            final Rect multiPersonBox = result.getObjects().get(multiPersonIndex).getRect();
            // This is a strict comparison, so on equal areas the type 3 box is returned.
            if (singleBox.width() * singleBox.height() > multiPersonBox.width() * multiPersonBox.height()) {
                return singleIndex;
            }
            return multiPersonIndex;
        }

        if (singleIndex != -1 && multiPersonIndex == -1) {
            return singleIndex;
        }
        if (singleIndex == -1 && multiPersonIndex != -1) {
            return multiPersonIndex;
        }

        // This is the last fallback. If there is no box of type 1 either, the result is -1.
        return findLargestOfType(result, 1);
    }

    /**
     * Find the box of the given type with the largest area.
     *
     * @param result detect result
     * @param filterType type of box to look for
     * @return index of the largest box of that type, or -1
     */
    public final int findLargestOfType(final FrameData result, final int filterType) {
        // The result and its face list must be non-null. selectBestIndex checks this, but direct
        // callers must check it too.
        final List<DetectedObject> boxes = result.getObjects();
        int largestIndex = -1;
        int largestArea = -1;
        for (int i = 0; i < boxes.size(); i++) {
            DetectedObject box = boxes.get(i);
            if (box.getClassId() == filterType) {
                final int area = box.getRect().width() * box.getRect().height();
                // Because the comparison is strict, the first of several equally large boxes keeps
                // the index.
                if (largestIndex == -1
                    || (largestIndex != -1 && area > largestArea)) {
                    largestArea = area;
                    largestIndex = i;
                }
            }
        }
        return largestIndex;
    }

    /**
     *  Calculate location of element in region.
     *  @param coordinate [in] Coordinate of x(or y)
     *  @param rangeLength [in] length of range(width or height)
     *  @return Part index of 3 parts(0, 1, 2)
     */
    public int getPartIndex(final int coordinate, final int rangeLength) {
        // Each of the three parts ends at a boundary, and the boundary belongs to the lower part.
        // For rangeLength 300 the boundaries are 100 and 200, so 100 gives 0, 150 gives 1 and 201
        // gives 2. Any remainder of the division falls into part 2. For rangeLength 10 the
        // boundaries are 3 and 6, so 7 to 10 give 2. Negative coordinates give 0, and coordinates
        // past the range give 2.
        final int divisor = 3;
        final int partLeft = rangeLength / divisor;
        final int partRight = partLeft * 2;
        int locOfNinePart;
        if (coordinate <= partLeft) {
            locOfNinePart = 0;
        } else if (coordinate <= partRight) {
            locOfNinePart = 1;
        } else {
            locOfNinePart = 2;
        }
        return locOfNinePart;
    }

}
