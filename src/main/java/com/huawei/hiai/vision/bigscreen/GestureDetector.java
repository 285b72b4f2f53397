/*
 * Wraps the on-device gesture service behind VisionBase. getAvailability asks a content provider
 * whether the feature is present, and detect sends an asynchronous request whose answer arrives
 * later through a binder callback. The configuration, set in the constructor or through
 * setConfiguration, supplies the process mode and the request parameters that detect reads.
 * createVisionCallback turns the service's Bundle-based callback into calls on the caller's typed
 * VisionCallback, filling the single GestureResult created for that detect call. getAPIID and
 * getPluginRequest use the same identifier, 664580.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.InputParametersForVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.bigscreen.GestureConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.GestureResult;

import java.util.ArrayList;
import java.util.List;

public class GestureDetector extends VisionBase {
    /**
     * Serves both as the provider method name passed to call() and as the key read back from the
     * returned bundle.
     */
    private static final String GESTURE_METHOD = "gesture_method";

    /**
     * Written into the request bundle under "manager_detect_mode". Each detector in this package
     * sends its own value: gesture 3, portrait tracking 1, posture correction 0.
     */
    private static final int GESTURE = 3;

    private static final String TAG = "gestureDetector";

    /**
     * 接口对外配置类
     */
    private GestureConfiguration mVisionConfiguration;

    /**
     * constructor
     *
     * @param context context obtained from AppContext
     */
    public GestureDetector(Context context) {
        super(context);
        // The configuration comes from an empty Builder, so mVisionConfiguration is non-null after
        // this constructor.
        mVisionConfiguration = new GestureConfiguration.Builder().build();
    }

    public GestureDetector(Context context, GestureConfiguration configuration) {
        super(context);
        // The configuration must be non-null, because detect dereferences it to read the process
        // mode.
        mVisionConfiguration = configuration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664580");
        return 664580;
    }

    /**
     * Verify that the vision service on the device is available.
     *
     * @return return 0 for available, others for unavailable
     */
    @Override
    public int getAvailability() {
        // Returns 0 only when the provider exists and its call returns a bundle whose flag is
        // true. A missing provider, a null bundle, an absent key or a false flag all give -2.
        HiAILog.i(TAG, "gesture detector getAvailability");
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "GestureDetect verify that the provider is unavailable");
            return -2;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The method name also selects which feature the provider answers for; no argument or
        // extras are sent.
        Bundle bundle = contentResolver.call(uri, GESTURE_METHOD, null, null);
        HiAILog.i(TAG, "GestureDetect get bundle");
        if (null != bundle && bundle.containsKey(GESTURE_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(GESTURE_METHOD);
            HiAILog.i(TAG, "GestureDetect get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "GestureDetect available");
                return 0;
            } else {
                HiAILog.i(TAG, "GestureDetect unavailable");
                return -2;
            }
        } else {
            HiAILog.e(TAG, "GestureDetect there is something wrong with call method");
            return -2;
        }
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    /**
     * 设置配置类
     *
     * @param configuration configuration
     */
    public void setConfiguration(GestureConfiguration configuration) {
        // Takes effect on the next detect call, which reads the process mode and parameters from
        // this object.
        mVisionConfiguration = configuration;
    }

    /**
     * 获取配置类
     *
     * @return mVisionConfiguration
     */
    @Override
    public GestureConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    private IHiAIVisionCallback createVisionCallback(
        final InputParametersForVisionCallback<GestureResult> callback) {
        // The result object and the caller's callback are captured once, so every onResult from
        // this stub overwrites the same GestureResult before handing it on.
        final GestureResult finalGestureResult = callback.getAsyncResult();
        final VisionCallback<GestureResult> finalAPIVisionCallback = callback.getVisionCallBack();
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                HiAILog.d(TAG, "GestureDetect onResult");
                // Bundle.getInt returns 0 for an absent key and getParcelable returns null, so
                // missing fields reach the caller as 0 or null instead of throwing.
                finalGestureResult.setGestureStatus(bundle.getInt("gesture_status"));
                finalGestureResult.setGestureEvent(bundle.getInt("gesture_event"));
                finalGestureResult.setGestureEventOffset(bundle.getInt("gesture_event_offset"));
                finalGestureResult.setPortraitStatus(bundle.getInt("portrait_status"));
                finalGestureResult.setGestureRect((Rect)bundle.getParcelable("gesture_rect"));
                finalGestureResult.setGestureFaceRect((Rect)bundle.getParcelable("gesture_face_rect"));
                finalAPIVisionCallback.onResult(finalGestureResult);
            }

            @Override
            public void onError(int errorCode) {
                HiAILog.d(TAG, "gestureDetector onError");
                finalAPIVisionCallback.onError(errorCode);
            }

            // Info messages are ignored here, so only results and errors reach the caller.
            @Override
            public void onInfo(Bundle bundle) {}
        };
    }

    /**
     * 手势识别
     *
     * @param callback callback
     * @return result code
     */
    public int detect(VisionCallback<GestureResult> callback) {
        // Checks run in order: a null callback gives 200 before any service work, then a non-zero
        // prepare() result is returned unchanged.
        if (callback == null) {
            return 200;
        }
        int rst = prepare();
        if (rst != 0) {
            return rst;
        }
        GestureResult asyncResult = new GestureResult();
        InputParametersForVisionCallback<GestureResult> parameter =
            new InputParametersForVisionCallback<GestureResult>();
        parameter.setAsyncResult(asyncResult);
        parameter.setVisionCallBack(callback);
        IHiAIVisionCallback iHiAIVisionCallback = createVisionCallback(parameter);
        // 从配置类中获取同步或者异步
        if (mVisionConfiguration.getProcessMode() == 0) {
            // Process mode 0 is refused with -2, so only other modes reach the asynchronous call.
            return -2;
        }
        Bundle bundle = mVisionConfiguration.getParam();
        // Tags the request with this detector's mode value, 3, inside the configuration's
        // parameter bundle.
        bundle.putInt("manager_detect_mode", GESTURE);
        // The returned code only reports how the submission went; the gesture data itself arrives
        // later through iHiAIVisionCallback.
        return getAsyncResult(bundle, 1, iHiAIVisionCallback);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Builds a one-element list requesting the same identifier that getAPIID returns.
        PluginRequest imageClassify = new PluginRequest(664580);
        List<PluginRequest> requestList = new ArrayList<PluginRequest>(1);
        requestList.add(imageClassify);
        return requestList;
    }
}
