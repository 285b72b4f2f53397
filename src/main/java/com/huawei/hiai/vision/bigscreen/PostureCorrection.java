/*
 * Wraps the posture correction service. getAvailability queries a content provider, and detect
 * sends an asynchronous request. The request's callback reports two booleans, lying and close, in
 * a PostureCorrectionResult. The configuration set at construction or through setConfiguration
 * supplies the process mode and the request parameters that detect reads. Unlike PortraitTracking,
 * this class keeps no release state and does not override release.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.InputParametersForVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.bigscreen.PostureCorrectionConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.PostureCorrectionResult;

import java.util.ArrayList;
import java.util.List;

public class PostureCorrection extends VisionBase {
    private static final String POSTURE_CORRECTION_METHOD = "posture_correction_method";

    private static final String TAG = "postureCorrection";

    /**
     * Mode value written into the request bundle under "manager_detect_mode".
     */
    private static final int POSTURE_CORRECTION = 0;

    /**
     * 接口对外配置类
     */
    private PostureCorrectionConfiguration mVisionConfiguration;

    /**
     * constructor
     *
     * @param context context obtained from AppContext
     */
    public PostureCorrection(Context context) {
        super(context);
        // The configuration comes from an empty Builder, so mVisionConfiguration is non-null after
        // this constructor.
        mVisionConfiguration = new PostureCorrectionConfiguration.Builder().build();
    }

    /**
     * PostureCorrection
     *
     * @param context context
     * @param configuration config
     */
    public PostureCorrection(Context context, PostureCorrectionConfiguration configuration) {
        super(context);
        // The configuration must be non-null, because detect reads its process mode and
        // parameters.
        mVisionConfiguration = configuration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664578");
        return 664578;
    }

    /**
     * Verify that the vision service on the device is available.
     *
     * @return return 0 for available, others for unavailable
     */
    @Override
    public int getAvailability() {
        // Returns 0 only when the provider exists and answers with a bundle whose flag is true. A
        // missing provider, a null bundle, an absent key or a false flag all give -2.
        HiAILog.i(TAG, "posture correction getAvailability");
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "postureCorrection verify that the provider is unavailable");
            return -2;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle = contentResolver.call(uri, POSTURE_CORRECTION_METHOD, null, null);
        HiAILog.i(TAG, "PostureCorrection get bundle");
        if (null != bundle && bundle.containsKey(POSTURE_CORRECTION_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(POSTURE_CORRECTION_METHOD);
            HiAILog.i(TAG, "PostureCorrection get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "PostureCorrection available");
                return 0;
            } else {
                HiAILog.i(TAG, "PostureCorrection unavailable");
                return -2;
            }
        } else {
            HiAILog.e(TAG, "PostureCorrection there is something wrong with call method");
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
    public void setConfiguration(PostureCorrectionConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * 获取配置类
     *
     * @return return mVisionConfiguration
     */
    @Override
    public PostureCorrectionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Captures the one result object and the caller's callback from the parameter holder built in
     * detect.
     */
    private IHiAIVisionCallback createVisionCallback(final InputParametersForVisionCallback<PostureCorrectionResult> callback) {
        final PostureCorrectionResult finalAsyncResult = callback.getAsyncResult();
        final VisionCallback<PostureCorrectionResult> finalVisionCallback = callback.getVisionCallBack();
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                HiAILog.d(TAG, "PostureCorrection onResult");
                // Bundle.getBoolean returns false for an absent key, so a missing field reads as
                // not lying or not close.
                finalAsyncResult.setIsLying(bundle.getBoolean("posture_correction_islying"));
                finalAsyncResult.setIsClose(bundle.getBoolean("posture_correction_isclose"));
                finalVisionCallback.onResult(finalAsyncResult);
            }

            @Override
            public void onError(int i) {
                HiAILog.d(TAG, "PostureCorrection onError");
                finalVisionCallback.onError(i);
            }

            // Info messages are ignored; unlike PortraitTracking, no callback here changes any
            // state of the detector.
            @Override
            public void onInfo(Bundle bundle) {
            }
        };
    }

    /**
     * 坐姿矫正
     *
     * @param callback callback
     * @return result code
     */
    public int detect(VisionCallback<PostureCorrectionResult> callback) {
        // Checks run in order: a null callback gives 200 before any service work, then a non-zero
        // prepare() result is returned unchanged.
        if (callback == null) {
            return 200;
        }
        int rst = prepare();
        if (rst != 0) {
            return rst;
        }
        PostureCorrectionResult asyncResult = new PostureCorrectionResult();
        InputParametersForVisionCallback<PostureCorrectionResult> parameter = new InputParametersForVisionCallback<>();
        parameter.setAsyncResult(asyncResult);
        parameter.setVisionCallBack(callback);
        IHiAIVisionCallback iHiAIVisionCallback = createVisionCallback(parameter);
        // 从配置类中获取同步或者异步
        if (mVisionConfiguration.getProcessMode() == 0) {
            // Process mode 0 is refused with -2; only other modes reach getAsyncResult.
            return -2;
        }
        Bundle bundle = mVisionConfiguration.getParam();
        // Tags the request with this detector's mode value, 0, inside the configuration's
        // parameter bundle.
        bundle.putInt("manager_detect_mode", POSTURE_CORRECTION);
        // The returned code only reports the submission; posture results arrive later through
        // iHiAIVisionCallback.
        return getAsyncResult(bundle, 1, iHiAIVisionCallback);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Builds a one-element list requesting the same identifier that getAPIID returns.
        PluginRequest imageClassify = new PluginRequest(664578);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(imageClassify);
        return requestList;
    }
}
