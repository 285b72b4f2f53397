/*
 * Wraps the portrait tracking service. getAvailability queries a content provider, and detect
 * sends an asynchronous request. The binder callback turns the returned face and body rectangle
 * lists into a PortraitTrackingResult. Unlike the other detectors, this class overrides release: a
 * release issued before the service has answered waits up to five seconds for a first callback.
 * The volatile flag, the lock and the condition are shared between release on the caller's thread
 * and signal on the binder thread. The flag moves from FLAG_ORIGIN to
 * FLAG_INVOKING_RELEASE_BY_ORIGIN when a release starts waiting, and to FLAG_ENGINE_START_END when
 * any callback arrives.
 */
package com.huawei.hiai.vision.bigscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.CheckProviderUtils;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.InputParametersForVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.bigscreen.PortraitTrackingConfiguration;
import com.huawei.hiai.vision.visionkit.bigscreen.PortraitTrackingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PortraitTracking extends VisionBase {
    private static final String PORTRAIT_TRACKING_METHOD = "portrait_tracking_method";

    private static final String TAG = "portraitTracking";

    /**
     * Mode value written into the request bundle under "manager_detect_mode".
     */
    private static final int PORTRAIT_TRACKING = 1;

    /**
     * Milliseconds that release waits for a callback before releasing without one.
     */
    private static final int MAX_DETECT_TIME = 5000;

    /**
     * FLAG_ORIGIN means no release is waiting and no callback has arrived yet.
     */
    private static final int FLAG_ORIGIN = 0;
    private static final int FLAG_INVOKING_RELEASE_BY_ORIGIN = 1;
    private static final int FLAG_ENGINE_START_END = 2;

    /**
     * Volatile so that release can read it without the lock to pick a branch. Every write happens
     * while the lock is held.
     */
    private volatile int flag = FLAG_ORIGIN;
    private PortraitTrackingConfiguration mVisionConfiguration;
    private Lock lock;
    /**
     * Stays null until the first release creates it under the lock, which is why signal checks it
     * for null.
     */
    private Condition condition;

    public PortraitTracking(Context context) {
        super(context);
        mVisionConfiguration = new PortraitTrackingConfiguration.Builder().build();
        // Both constructors create the lock; the condition is left for release to create.
        lock = new ReentrantLock();
    }

    public PortraitTracking(Context context, PortraitTrackingConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
        lock = new ReentrantLock();
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "get api id is 664579");
        return 664579;
    }

    /**
     * Verify that the vision service on the device is available.
     *
     * @return return 0 for available, others for unavailable
     */
    @Override
    public int getAvailability() {
        HiAILog.i(TAG, "portrait tracking getAvailability");
        Context context = getContext();
        Uri uri = Uri.parse("content://com.huawei.hiai.AvailabilityProvider");
        if (!CheckProviderUtils.checkProvider(uri, context)) {
            HiAILog.e(TAG, "portraitTracking verify that the provider is unavailable");
            return -2;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle = contentResolver.call(uri, PORTRAIT_TRACKING_METHOD, null, null);
        HiAILog.i(TAG, "portraitTracking get bundle");
        if (bundle != null && bundle.containsKey(PORTRAIT_TRACKING_METHOD)) {
            boolean availabilityResult = bundle.getBoolean(PORTRAIT_TRACKING_METHOD);
            HiAILog.i(TAG, "portraitTracking get availabilityResult");
            if (availabilityResult) {
                HiAILog.i(TAG, "portraitTracking available");
                return 0;
            } else {
                HiAILog.i(TAG, "portraitTracking unavailable");
                return -2;
            }
        } else {
            HiAILog.e(TAG, "portraitTracking there is something wrong with call method");
            return -2;
        }
    }

    /**
     * The path depends on the flag. With no callback yet, release waits for one. While another
     * release is waiting, it returns -1. After a callback has arrived, it calls the base release
     * directly.
     */
    @Override
    public int release() {
        HiAILog.i(TAG, "release run");
        // This unlocked check is repeated under the lock, because a callback may set
        // FLAG_ENGINE_START_END between the two checks.
        if (flag == FLAG_ORIGIN) {
            int ret;
            lock.lock();
            try {
                HiAILog.d(TAG, "condition run");
                // A new condition is made for each waiting release. Because signal also takes the
                // lock, a callback either lands before this block, leaving the flag at
                // FLAG_ENGINE_START_END, or after await has released the lock.
                condition = lock.newCondition();
                if (flag == FLAG_ORIGIN) {
                    flag = FLAG_INVOKING_RELEASE_BY_ORIGIN;
                }
                // await returns false on timeout. The service is then released all the same and 102
                // is returned. The flag stays FLAG_INVOKING_RELEASE_BY_ORIGIN, so later release()
                // calls return -1 until a callback arrives.
                if (flag == FLAG_ENGINE_START_END) {
                    // Reached when a callback arrived between the unlocked check and taking the
                    // lock, so no wait is needed.
                    HiAILog.d(TAG, "callback already arrived and super release is running");
                    ret = super.release();
                } else if (!condition.await(MAX_DETECT_TIME, TimeUnit.MILLISECONDS)) {
                    HiAILog.d(TAG, "release timeout");
                    super.release();
                    ret = 102;
                } else {
                    HiAILog.d(TAG, "lock released and super release is running");
                    ret = super.release();
                }
            } catch (InterruptedException exception) {
                HiAILog.e(TAG, "await：" + exception.getLocalizedMessage());
                return -1;
            } finally {
                HiAILog.d(TAG, "condition finally");
                lock.unlock();
            }
            return ret;
        } else if (flag == FLAG_INVOKING_RELEASE_BY_ORIGIN) {
            HiAILog.i(TAG, "done multi release");
            return -1;
        } else {
            // Once any callback has arrived, no waiting is needed and the base release runs
            // directly.
            HiAILog.i(TAG, "release ok");
            return super.release();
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
    public void setConfiguration(PortraitTrackingConfiguration configuration) {
        mVisionConfiguration = configuration;
    }

    /**
     * 获取配置类
     *
     * @return return mVisionConfiguration
     */
    @Override
    public PortraitTrackingConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    private IHiAIVisionCallback createVisionCallback(final InputParametersForVisionCallback<PortraitTrackingResult> callback) {
        final PortraitTrackingResult asyncResult = callback.getAsyncResult();
        final VisionCallback<PortraitTrackingResult> mangeResultCallback = callback.getVisionCallBack();

        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                // Signals before delivering the result, so a waiting release wakes as soon as the
                // service answers, even before the caller's onResult has run.
                signal();
                versionCallbackResult(bundle, asyncResult, mangeResultCallback);
            }

            @Override
            public void onError(int i) {
                signal();
                HiAILog.d(TAG, "portraitTracking onError");
                mangeResultCallback.onError(i);
            }

            @Override
            public void onInfo(Bundle bundle) {
                // Any callback, including an info message, counts as the service having answered.
                signal();
            }
        };
    }

    /**
     * Called from each of the three callback methods on the binder thread.
     */
    private void signal() {
        // The flag is set while holding the lock, so a release() that checks it afterwards skips
        // the wait entirely.
        lock.lock();
        try {
            flag = FLAG_ENGINE_START_END;
            // The condition is null when no release has created one yet; the flag is set
            // regardless.
            if (condition != null) {
                condition.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    private void versionCallbackResult(Bundle bundle, PortraitTrackingResult asyncResult, VisionCallback<PortraitTrackingResult> mangeResultCallback) {
        HiAILog.d(TAG, "portraitTracking onResult start!!");
        // The entries are read as raw Parcelables, and an entry is kept only if it is a Rect.
        ArrayList imp = bundle.getParcelableArrayList("portrait_tracking_face_coordinate");
        ArrayList<Rect> faceList = new ArrayList<>();
        HiAILog.d(TAG, "portraitTracking start convert Rect");
        // An absent key gives null and leaves faceList empty. For example, a list of [Rect,
        // non-Rect, Rect] yields two faces.
        if (imp != null) {
            for (Parcelable tmp : (ArrayList<Parcelable>)imp) {
                if (tmp instanceof Rect == false) {
                    continue;
                }
                faceList.add((Rect)tmp);
            }
        }

        // The same filtering is applied to the body rectangles, reusing imp.
        imp = bundle.getParcelableArrayList("portrait_tracking_human_coordinate");
        ArrayList<Rect> humList = new ArrayList<>();
        if (imp != null) {
            for (Parcelable tmp : (ArrayList<Parcelable>)imp) {
                if (tmp instanceof Rect == false) {
                    continue;
                }

                humList.add((Rect)tmp);
            }
        }
        HiAILog.d(TAG, "portraitTracking end convert Rect");
        // Both lists are new on each callback, but the result object is the one shared by every
        // callback of this detect call.
        asyncResult.setFaceCoordinate(faceList);
        asyncResult.setHumanCoordinate(humList);
        mangeResultCallback.onResult(asyncResult);
        HiAILog.d(TAG, "portraitTracking onResult end!!");
    }

    /**
     * 人像跟踪
     *
     * @param callback callback
     * @return result code
     */
    public int detect(VisionCallback<PortraitTrackingResult> callback) {
        HiAILog.i(TAG, "PortraitTracking detect start");
        // A null callback gives 200 before prepare() runs; a non-zero prepare() result is then
        // returned unchanged.
        if (callback == null) {
            return 200;
        }
        int rst = prepare();
        if (rst != 0) {
            return rst;
        }
        PortraitTrackingResult asyncResult = new PortraitTrackingResult();
        InputParametersForVisionCallback<PortraitTrackingResult> parameter = new InputParametersForVisionCallback<PortraitTrackingResult>();
        parameter.setAsyncResult(asyncResult);
        parameter.setVisionCallBack(callback);
        IHiAIVisionCallback iHiAIVisionCallback = createVisionCallback(parameter);
        // 从配置类中获取同步或者异步
        if (mVisionConfiguration.getProcessMode() == 0) {
            // Process mode 0 is refused with -2 before the request bundle is touched.
            return -2;
        }
        Bundle bundle = mVisionConfiguration.getParam();
        // Tags the request with this detector's mode value, 1.
        bundle.putInt("manager_detect_mode", PORTRAIT_TRACKING);
        // The returned code only reports the submission; tracking results arrive through
        // iHiAIVisionCallback, which also wakes any waiting release.
        return getAsyncResult(bundle, 1, iHiAIVisionCallback);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Builds a one-element list requesting the same identifier that getAPIID returns.
        PluginRequest imageClassify = new PluginRequest(664579);
        List<PluginRequest> requestList = new ArrayList<>(1);
        requestList.add(imageClassify);
        return requestList;
    }
}
