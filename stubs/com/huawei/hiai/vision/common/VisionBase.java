// Stand-in for the HiAI vision SDK's detector base (vendor code; it binds the device's on-device
// AI engine service, which can't be had here). The engine "connects" unless a test takes it away,
// answering the binding later on the main thread as the platform does; a request is answered with
// what a test handed in for that detector, else nothing is found.
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VisionBase {
    /** Code of a request the engine can't serve: not connected, or no result for it. */
    public static final int NO_ENGINE = -1;
    private static final Map<Object, Integer> AVAILABILITY = new HashMap<>();
    private static final Map<Object, Object> RESULTS = new HashMap<>();
    private static boolean sEnginePresent = true;
    private static volatile boolean sConnected;
    /** The engine serves the plugin API; the older whole-image service (service) is not there. */
    public static boolean sPluginServiceFlag = true;
    public static IHwVisionService service;

    protected boolean mPrivatePluginServiceFlag;
    /** What the plugin reports it can do; nothing here, so callers take their defaults. */
    protected Bundle mAbility = new Bundle();
    private final Context mContext;

    protected VisionBase(Context context) {
        mContext = context;
    }

    /** Test hook: whether the engine service exists on this "device" (default true). */
    public static synchronized void setEnginePresent(boolean present) {
        sEnginePresent = present;
    }

    /** Test hook: the availability code for a detector (its API id, or its class); default 0. */
    public static synchronized void setAvailability(Object key, int code) {
        AVAILABILITY.put(key, code);
    }

    /** Test hook: what the engine answers for a detector (its API id, or its class); null for nothing. */
    public static synchronized void setResult(Object key, Object result) {
        RESULTS.put(key, result);
    }

    /** Test hook: back to a present engine with nothing handed in, disconnected. */
    public static synchronized void reset() {
        AVAILABILITY.clear();
        RESULTS.clear();
        sEnginePresent = true;
        sConnected = false;
    }

    public static void init(Context context, ConnectionCallback callback) {
        if (!isEnginePresent()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            sConnected = true;
            callback.onServiceConnect();
        });
    }

    public static void destroy() {
        sConnected = false;
    }

    /** Whether the engine service exists (the plugin manager binds the same service). */
    public static synchronized boolean isEnginePresent() {
        return sEnginePresent;
    }

    private Object key() {
        int apiId = getAPIID();
        return apiId != 0 ? (Object) apiId : getClass();
    }

    /** What a test handed the engine for this detector, or null. */
    /** Hands a detector's result, or its error code, to the caller's callback; gives the code. */
    protected static <T> int report(int code, T result, VisionCallback<T> callback) {
        if (callback != null) {
            if (code == 0) {
                callback.onResult(result);
            } else {
                callback.onError(code);
            }
        }
        return code;
    }

    protected Object handedResult() {
        synchronized (VisionBase.class) {
            return RESULTS.get(key());
        }
    }

    public int getAvailability() {
        if (!sConnected) {
            return NO_ENGINE;
        }
        synchronized (VisionBase.class) {
            Integer code = AVAILABILITY.get(key());
            return code == null ? 0 : code;
        }
    }

    public int prepare() {
        return getAvailability();
    }

    public int release() {
        return 0;
    }

    protected Context getContext() {
        return mContext;
    }

    /** 210 for an image with a usable bitmap, else 200 (input illegal). */
    protected int checkVisionImage(VisionImage image, boolean isTargetSize) {
        return image != null && image.getBitmap() != null && !image.getBitmap().isRecycled() ? 210 : 200;
    }

    protected int checkVisionImage(VisionImage image) {
        return checkVisionImage(image, false);
    }

    /** 210 for a frame sent at its own size, 211 for one sent resized, 200 for no image. */
    protected int checkFrame(Frame frame) {
        if (frame == null || frame.getBitmap() == null) {
            return 200;
        }
        return frame.isNeedResize() ? 211 : 210;
    }

    protected int checkVideo(Video video) {
        return video == null || video.getPath() == null ? 200 : 210;
    }

    protected Bitmap getTargetBitmap(VisionImage image) {
        return image.getBitmap();
    }

    /** Recycles a bitmap made for a request, never the frame's own. */
    protected void recyclerBitmap(Frame frame, Bitmap bitmap) {
        if (bitmap != null && bitmap != frame.getBitmap() && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Binds the older engine service; there is none here. */
    protected boolean initVisionService(Context context) {
        return service != null;
    }

    protected JSONObject assemblerResultCode(int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    protected int getResultCode(JSONObject result) {
        return result == null ? 101 : result.optInt("resultCode", 101);
    }

    protected int getAsyncResult(Bundle input, int processMode, IHiAIVisionCallback callback) {
        return getResult(true, input, processMode, callback, null);
    }

    /** Stops a running request; the stand-in engine runs none in the background. */
    protected int stop(Bundle input, IHiAIVisionCallback callback) {
        return sConnected ? 0 : NO_ENGINE;
    }

    /** Sends a request: the handed Bundle goes to onResult, else onError(NO_ENGINE); answered at once. */
    protected int getResult(boolean isAsync, Bundle input, int processMode, IHiAIVisionCallback callback,
            VisionParam param) {
        if (!sConnected) {
            return NO_ENGINE;
        }
        Object result = handedResult();
        try {
            if (result instanceof Bundle) {
                callback.onResult((Bundle) result);
            } else {
                callback.onError(NO_ENGINE);
            }
        } catch (RemoteException e) {
            return NO_ENGINE;
        }
        return 0;
    }

    protected Gson getGson() {
        return new Gson();
    }

    protected void signal(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    protected int getAPIID() {
        return 0;
    }

    protected List<PluginRequest> getPluginRequest() {
        return Collections.emptyList();
    }

    protected VisionConfiguration getConfiguration() {
        return null;
    }

    protected int getEngineType() {
        return 0;
    }
}
