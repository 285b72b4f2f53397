/*
 * Singleton that takes image upload, cloud delete and teardown requests and runs each one as a
 * task queued on an ImageUploadDispatcher, leaving the heavy work to ImageUploadHelper. init must
 * succeed first: it validates the context and config, stores them with the callback, sets
 * mIsInitSuccess and starts the dispatcher's take loop. Each other public method checks that flag;
 * when it is false, the method reports an error code through the callback and then drops the
 * callback. deleteCloudData empties the queue before queuing its task, and destroy clears the flag
 * at once but tears down state only inside its queued task.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.DataCacheManager;
import com.huawei.hiai.pdk.dataupload.DataUploadAuthManager;
import com.huawei.hiai.pdk.dataupload.DataUploadResultCode;
import com.huawei.hiai.pdk.dataupload.IDataUploadCallback;
import com.huawei.hiai.pdk.dataupload.base.IDataUpload;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import telrozo.util.NetworkUtils;

/**
 * 用于实现具体的图片数据上传相关功能
 *
 */
public class ImageUploadManager implements IDataUpload<DataUploadConfig, ImageMainData, IDataUploadCallback> {
    private static final String TAG = "ImageUploadManager";

    // 异步上传队列积压的阈值
    private static final int ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD = 10;

    /**
     * 单例模式，用于获取ImageUploadManager的实例化对象。
     */
    private static final class InstanceHolder {
        /**
         * Created when the holder class is first loaded on the first getInstance call; class
         * loading ensures this happens once.
         */
        private static final ImageUploadManager INSTANCE = new ImageUploadManager();

        private InstanceHolder() {
        }
    }

    /**
     * Queued tasks read these fields when they run, not when they are queued, so they see whatever
     * init or the destroy task has set by then.
     */
    private Context mContext;

    private DataUploadConfig mDataUploadConfig;

    private IDataUploadCallback mDataUploadCallback;

    /**
     * Volatile, so a value written by init or destroy is seen by threads that read the flag later.
     */
    private volatile boolean mIsInitSuccess = false;

    private ImageUploadDispatcher mImageUploadDispatcher;

    private ImageUploadManager() {
        // One dispatcher is kept for the singleton's whole life; init restarts its take loop
        // rather than replacing it.
        mImageUploadDispatcher = new ImageUploadDispatcher();
    }

    /**
     * Clears the cached data and auth data kept by the two shared managers.
     */
    private void clearData() {
        DataCacheManager.getInstance().clearCacheData();
        DataUploadAuthManager.getInstance().clearAuthData();
    }

    /**
     * Requires a context, a config, an auth info with non-empty device id, ak and sk, and
     * non-empty app name, app version, algorithm name and algorithm version; the first check that
     * fails is logged and gives false.
     */
    private boolean isParameterValid(Context context, DataUploadConfig config) {
        if (context == null) {
            HiAILog.e(TAG, "context is invalid");
            return false;
        }
        if (config == null) {
            HiAILog.e(TAG, "dataUploadConfig is invalid");
            return false;
        }

        AuthInfo authInfo = config.getAuthInfo();
        if (authInfo == null
                || TextUtils.isEmpty(authInfo.getDeviceId())
                || TextUtils.isEmpty(authInfo.getAk())
                || TextUtils.isEmpty(authInfo.getSk())) {
            HiAILog.e(TAG, "authInfo is invalid");
            return false;
        }

        if (TextUtils.isEmpty(config.getAppName())
                || TextUtils.isEmpty(config.getAppVersion())
                || TextUtils.isEmpty(config.getAlgorithmName())
                || TextUtils.isEmpty(config.getAlgorithmVersion())) {
            HiAILog.e(TAG, "app or algorithm information is invalid");
            return false;
        }
        return true;
    }

    private void onResultCallback(DataUploadResultCode code) {
        // Reads the field into a local once, so the null check and the call use the same reference
        // even if another thread clears the field in between.
        IDataUploadCallback dataUploadCallback = mDataUploadCallback;
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "mDataUploadCallback is null");
            return;
        }
        // Every code reported here goes out with null as the second argument.
        dataUploadCallback.onResult(code, null);
    }

    /**
     * 图片数据上传
     *
     */
    @Override
    public void dataUpload(final ImageMainData imageMainData) {
        HiAILog.i(TAG, "dataUpload");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when dataUpload was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER);
            // The error is reported to the callback kept by the last init, then the callback is
            // cleared, so a second rejected call before a new init only logs a warning.
            mDataUploadCallback = null;
            return;
        }
        mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do deleteCloudData task");
            // The queue size is measured when the task runs: with 11 tasks still waiting the flag
            // is true (11 > 10); with exactly 10 it is false.
            boolean isExceededQueueSizeThreshold = mImageUploadDispatcher
                    .getQueueSize() > ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD;
            ImageUploadHelper.getInstance().processImageUploadRequest(mContext, imageMainData,
                    isExceededQueueSizeThreshold, mDataUploadConfig, mDataUploadCallback);
        });
    }

    /**
     * 删除云端数据
     *
     */
    @Override
    public void deleteCloudData() {
        HiAILog.i(TAG, "deleteCloudData");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when deleteCloudData was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER);
            mDataUploadCallback = null;
            return;
        }
        // Tasks still waiting in the queue are dropped, so earlier uploads cannot send data after
        // the delete task.
        mImageUploadDispatcher.clear();
        //先清空任务队列，再执行一个删除任务
        mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do deleteCloudData task");
            // Local cache and auth data are cleared before the network check, so they are gone
            // even when the delete request cannot be sent.
            clearData();
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                HiAILog.w(TAG, "it's network problem when deleteCloudData was invoked");
                onResultCallback(DataUploadResultCode.ERROR_DELETE_NETWORK_EXCEPTION);
            } else {
                ImageUploadHelper.getInstance().deleteCloudData(mContext, mDataUploadConfig, mDataUploadCallback);
            }
        });

    }

    /**
     * 由应用主动调用，释放缓存中的数据
     *
     */
    @Override
    public void destroy() {
        HiAILog.i(TAG, "destroy");
        if (!mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when destroy was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DESTROY_PARAMETER);
            mDataUploadCallback = null;
            return;
        }
        // Cleared before queuing, so calls made after destroy returns are rejected, while the
        // queued task still runs with the fields intact.
        mIsInitSuccess = false;
        mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do destroy task");
            // uploadResult is a constant false, so the loop keeps calling executeDataUpload in
            // EFFICIENCY mode until it returns false, and the break is its only exit.
            final boolean uploadResult = false;
            do {
                boolean uploadState = ImageUploadHelper.getInstance().executeDataUpload(mContext, mDataUploadConfig,
                        DataUploadConfig.UploadMode.EFFICIENCY, false, mDataUploadCallback);
                if (!uploadState) {
                    break;
                }
                HiAILog.d(TAG, "upload successfully when destroy was invoked");
            } while (!uploadResult);
            // Teardown runs after the last upload; the fields are nulled last because the callback
            // is still needed for SUCCESS_DESTROY_SERVICE. If init succeeded again in the meantime,
            // the new session keeps the dispatcher and fields.
            synchronized (this) {
                // Locks the same monitor as the synchronized init, so a new init cannot run
                // between reading the flag and clearing the fields.
                boolean isReinitialized = mIsInitSuccess;
                if (!isReinitialized) {
                    mImageUploadDispatcher.clear();
                    mImageUploadDispatcher.stopTakeLoop();
                }
                clearData();
                onResultCallback(DataUploadResultCode.SUCCESS_DESTROY_SERVICE);
                if (isReinitialized) {
                    return;
                }
                mContext = null;
                mDataUploadConfig = null;
                mDataUploadCallback = null;
            }
        });
    }

    /**
     * 数据上传能力初始化
     *
     */
    @Override
    public synchronized boolean init(Context context, DataUploadConfig dataUploadConfig, IDataUploadCallback dataCallback) {
        HiAILog.i(TAG, "init");
        // Stored before validation, so even after a failed init the later calls have a callback
        // through which to report their invalid-parameter errors.
        mDataUploadCallback = dataCallback;
        if (!isParameterValid(context, dataUploadConfig)) {
            mIsInitSuccess = false;
            return false;
        }

        HiAILog.i(TAG, "upload model is:" + dataUploadConfig.getUploadMode());
        mContext = context;
        mDataUploadConfig = dataUploadConfig;
        mIsInitSuccess = true;

        // Called on each successful init, including one made after destroy whose queued task has
        // not yet run.
        mImageUploadDispatcher.startTakeLoop();
        return true;
    }

    /**
     * 用于获取ImageUploadManager的实例化对象。
     *
     * @return ImageUploadManager对象
     */
    public static ImageUploadManager getInstance() {
        // Every call returns the same instance, so all callers share one config, one callback and
        // one queue.
        return ImageUploadManager.InstanceHolder.INSTANCE;
    }
}
