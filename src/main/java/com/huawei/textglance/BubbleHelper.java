/*
 * Decides whether an image holds enough text to show a bubble, working from text-line polygons
 * produced by a model. checkInputBitmap first checks the bitmap's size limits and records its
 * width and height. convertCorrResult then splits the model's flat float array into one coordinate
 * list per line. checkShowBubble sums the areas of lines that pass a shape filter, divides the sum
 * by a capped image area and compares the ratio with a minimum that depends on the mode. It also
 * records line counts and the ratio in the shared TextGlanceResult.
 */
package com.huawei.textglance;

import android.graphics.Bitmap;
import android.util.Size;

import com.huawei.hiai.ocrcommon.logs.ArTranslateLog;

import java.util.ArrayList;
import java.util.Locale;

import metrics.TextGlanceResult;

public class BubbleHelper {
    private static final String TAG = "a";

    static boolean checkInputBitmap(Bitmap bitmap, TextGlanceResult result) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getConfig() == null) {
            ArTranslateLog.error(TAG, "input image illegal, check if image is null or recycled");
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width and height are stored before the range checks, so the result holds them even when
        // the bitmap is rejected.
        result.setWidth(width);
        result.setHeight(height);
        ArTranslateLog.info(TAG, "bitmap width = " + width + ", height = " + height);
        // Each side must lie between 15 and 70000 inclusive, so a 14-pixel-wide image fails here.
        if (width < 15 || width > 70000) {
            ArTranslateLog.error(TAG, "width is greater than 70000");
            return false;
        }
        if (height < 15 || height > 70000) {
            ArTranslateLog.error(TAG, "height is greater than 70000");
            return false;
        }
        // 长*宽不允许超过 3500x70000
        if (width * height > 3500L * 70000) {
            ArTranslateLog.error(TAG, "the area of the picture exceeds 3500 * 70000");
            return false;
        }
        // Long side over short side: 1000x20000 gives exactly 20 and passes, while 1000x25000
        // gives 25 and is rejected.
        double ratio = (double) Math.max(width, height) / Math.min(width, height);
        if (ratio - 20.0 > 1e-6) {
            ArTranslateLog.error(TAG, "maxSize/minSize exceeded value of 1 / 20, ratio is :" + ratio);
            return false;
        }
        ArTranslateLog.info(TAG, "check bitmap ok");
        return true;
    }

    static boolean checkShowBubble(ArrayList<ArrayList<Float>> positions, TextGlanceResult result,
                                   int width, int height, TextGlanceDetector.DetectMode type) {
        // A zero width or height is rejected here, before it could reach the area division below.
        if (positions == null || positions.size() == 0 || width == 0 || height == 0) {
            ArTranslateLog.error(TAG, "checkShowBubble positions is null!");
            return false;
        }
        ArTranslateLog.debug(TAG, "positions size = " + positions.size());
        // The denominator is the capped bubble area, not the raw image area, so very long images
        // are not penalised for their full length.
        Size bubbleRect = computeBubbleSize(width, height);
        int bubbleWidth = bubbleRect.getWidth();
        int bubbleHeight = bubbleRect.getHeight();
        double textAreas = 0;
        double bitmapArea = bubbleWidth * bubbleHeight;
        int illegalTextLineNum = 0;
        for (ArrayList<Float> position : positions) {
            // Entries with fewer than six values are skipped; they do not count as illegal, but
            // they are still included in the textLineNum total set below.
            if (position == null || position.size() < 6) {
                continue;
            }
            if (isValidTextLine(position)) {
                textAreas += calculatePolygonArea(position);
            } else {
                illegalTextLineNum++;
            }
        }
        // Example: bubble area 400000 and text area 30000 give 0.075, which passes in GALLERY mode
        // and fails in any other mode.
        double areaRatio = textAreas / bitmapArea;
        result.setIllegalTextLineNum(illegalTextLineNum);
        result.setTextLineNum(positions.size());
        result.setAreaRatio(areaRatio);
        double minAreaRatio = type == TextGlanceDetector.DetectMode.GALLERY ? 0.05 : 0.15;
        double maxAreaRatio = type == TextGlanceDetector.DetectMode.GALLERY ? 0.9 : 0.84;
        ArTranslateLog.info(TAG, "type = " + type + ",minAreaRatio" + minAreaRatio + ",maxAreaRatio" + maxAreaRatio
                + " ,bitmapArea = " + bitmapArea + ",textAreas = " + textAreas + " ,areaRatio = " + areaRatio);
        // The ratio must exceed the minimum by at least 1e-6, so a ratio exactly at the minimum,
        // such as 0.05 in GALLERY mode, shows no bubble.
        if (areaRatio - minAreaRatio < 1e-06) {
            ArTranslateLog.info(TAG, "areaRatio is too small");
            return false;
        }
        return true;
    }

    /**
     * The input is a sequence of records, each a count followed by that many coordinates, e.g. [6,
     * x0,y0,x1,y1,x2,y2, 8, ...]. A record with count 6 that starts at index 0 is read from
     * indices 1 to 6, and the next record starts at index 7.
     */
    static ArrayList<ArrayList<Float>> convertCorrResult(float[] corresult) {
        ArrayList<ArrayList<Float>> result = new ArrayList<>(0);
        if (corresult == null || corresult.length == 0) {
            ArTranslateLog.info(TAG, "no textLine array from model");
            return result;
        }
        // 解析文本结果,如果遇到异常，直接return result。
        int numberIndex = 0;
        while (numberIndex < corresult.length) {
            int coorsNumber = (int) corresult[numberIndex];
            // A count under 6, or a record that runs past the array end, stops parsing, and the
            // lines already parsed are kept.
            if (numberIndex + coorsNumber >= corresult.length || coorsNumber < 6) {
                ArTranslateLog.error(TAG, "index error! coorsNumber = " + coorsNumber + ",numberIndex = " + numberIndex);
                return result;
            }
            ArrayList<Float> textline = new ArrayList<>(coorsNumber);
            for (int i = 1; i <= coorsNumber; i++) {
                textline.add(corresult[numberIndex + i]);
            }
            result.add(textline);
            numberIndex += coorsNumber + 1;
        }

        ArTranslateLog.info(TAG, "convertCorrResult result size = " + result.size());
        return result;
    }

    /**
     * Uses the shoelace formula. It needs an even count of at least six values, that is three
     * points, and returns 0 for anything else.
     */
    private static double calculatePolygonArea(ArrayList<Float> vertices) {
        // polygon must at least 3 point. so plus start index, length is 6
        if (vertices == null || vertices.size() < 6 || vertices.size() % 2 != 0) {
            return 0;
        }
        double area = 0;
        // to closed Polygon
        vertices.add(vertices.get(0));
        vertices.add(vertices.get(1));
        // size counts the closing point, so one term is added per edge. For the triangle
        // (0,0),(4,0),(0,3) the terms are 0, 12 and 0, which gives an area of 6.
        for (int i = 0, size = vertices.size() / 2; i < size - 1; i++) {
            // shoelace formula
            area += vertices.get(i * 2) * vertices.get(i * 2 + 3) - vertices.get(i * 2 + 1) * vertices.get(i * 2 + 2);
        }
        // 偶尔算得用负值，所以套绝对值。
        area = Math.abs(area * 0.5);
        // remove auxiliary point
        vertices.remove(vertices.size() - 1);
        vertices.remove(vertices.size() - 1);
        return area;
    }

    /**
     * Only when a side exceeds 512 is the longer side cut to 2.5 times the shorter one. 2000x400
     * becomes 1000x400, 600x300 stays the same, and 500x100 is left alone even though its ratio is
     * 5.
     */
    private static Size computeBubbleSize(int width, int height) {
        int bubbleWidth = width;
        int bubbleHeight = height;
        // 当图像边长大于 512 时缩放
        if (bubbleWidth > 512 || bubbleHeight > 512) {
            // limit the longer side to 2.5 times the shorter side
            if (bubbleWidth >= bubbleHeight) {
                bubbleWidth = Math.min((int) (bubbleHeight * 2.5F), bubbleWidth);
            } else {
                bubbleHeight = Math.min((int) (bubbleWidth * 2.5F), bubbleHeight);
            }
        }
        ArTranslateLog.info(TAG, String.format(Locale.getDefault(), "bubble height*widthL %d * %d",
                bubbleHeight, bubbleWidth));
        return new Size(bubbleWidth, bubbleHeight);
    }

    // 过滤单个文本的长度比
    private static boolean isValidTextLine(ArrayList<Float> position) {
        // For a four-point line, lt is the distance from P0 to the last point and lr is the
        // distance from P0 to P1.
        if (position == null || position.size() < 2) {
            return false;
        }
        int size = position.size();
        // P0-P3
        double lt = 0;
        // P0-P1
        double lr = 0;
        lt = distance(position.get(0), position.get(1),
                position.get(size - 2), position.get(size - 1));
        float x = position.get(0);
        float y = position.get(1);
        int half = size / 2;
        lr = distance(x, y, position.get(half - 2), position.get(half - 1));
        // short side to long side ratio must not exceed 0.6
        if (Math.min(lt, lr) / Math.max(lt, lr) - 0.6 < 1e-6) {
            return true;
        }
        return false;
    }

    private static double distance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance; the squares are computed in float before Math.sqrt.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
