/*
 * Holds preview bitmaps keyed by time stamp, plus the current device orientation and display
 * rotation, in one process-wide singleton. Producers call putPreview, which passes the time stamp
 * to each registered listener on the calling thread. A consumer then calls takePreview to claim
 * that bitmap, which also discards every other stored preview. rotateBitmap turns a bitmap by a
 * given angle and releases the source.
 */
package app.feature.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewCache {

    public volatile static PreviewCache instance;

    public int deviceOrientation;

    public int displayRotation;

    public List<PreviewListener> listeners = new ArrayList<>();
    public ConcurrentHashMap<Long, Bitmap> previews = new ConcurrentHashMap<>();

    public static PreviewCache getInstance() {
        if (instance == null) {
            synchronized (PreviewCache.class) {
                if (instance == null) {
                    instance = new PreviewCache();
                }
            }
        }
        return instance;
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    public interface PreviewListener {
        void onPreviewAdded(long timeStamp);
    }

    // Returns the preview for the given time stamp and drops all other previews.
    public Bitmap takePreview(long timeStamp) {
        Log.i("HwCameraPreviewCache", "getAndRemovePreview timeStamp = " + timeStamp);
        // Removing keys from a ConcurrentHashMap while iterating it is allowed, but keys added
        // during the loop may or may not be swept. Example: with keys 100, 200 and 300,
        // takePreview(200) removes 100 and 300, then removes and returns 200, leaving the map
        // empty. A missing key returns null and still empties the map.
        Set<Long> timeKeys = ((AbstractMap<Long, Bitmap>) previews).keySet();
        for (long time : timeKeys) {
            if (time != timeStamp) {
                previews.remove(time);
            }
        }
        return previews.remove(timeStamp);
    }

    public Bitmap rotateBitmap(Bitmap bm, int orientation) {
        if (bm == null) {
            Log.e("HwCameraPreviewCache", "rotateImage: bitmap is null");
            return null;
        }
        Matrix matrix = new Matrix();
        // The angle is in degrees, and createBitmap places the rotated result at the origin. A
        // 90-degree turn of a 640x480 bitmap comes back as 480x640, with filtering on.
        matrix.postRotate(orientation);
        Bitmap bitmap = Bitmap.createBitmap(bm,
                0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);
        // createBitmap can return the source itself when nothing changes, as with 0 degrees. So
        // the source is recycled only when a new bitmap came back, and callers must not use bm
        // after that.
        if (bitmap != bm && !bm.isRecycled()) {
            bm.recycle();
        }
        return bitmap;
    }

    public void setDeviceOrientation(int orientation) {
        Log.i("HwCameraPreviewCache", "setDeviceOrientation: " + orientation);
        deviceOrientation = orientation;
    }

    public void putPreview(long timeStamp, Bitmap preview) {
        Log.i("HwCameraPreviewCache", "putPreview: " + "timestamp=" + timeStamp + " bitmap=" + (preview != null));
        // ConcurrentHashMap rejects null values, so preview must not be null. A repeated time
        // stamp replaces the earlier bitmap.
        previews.put(timeStamp, preview);
        if (listeners.size() > 0) {
            // Listeners run in registration order on the caller's thread and receive only the key,
            // not the bitmap.
            for (PreviewListener listener : listeners) {
                listener.onPreviewAdded(timeStamp);
            }
        }
    }

    public void addListener(PreviewListener listener) {
        listeners.add(listener);
    }

    public void setDisplayRotation(int orientation) {
        this.displayRotation = orientation;
    }

    public int getDisplayRotation() {
        return this.displayRotation;
    }

}
