// Stand-in for the HiAI vision SDK's older engine service interface (vendor code). The stand-in
// engine has only the plugin service, so no instance exists (VisionBase.service stays null).
package com.huawei.hiai.vision.visionkit;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

public interface IHwVisionService {
    AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback callback) throws RemoteException;

    AnnotateResult visionDetectVideo(String path, Feature feature, IVisionCallback callback) throws RemoteException;

    boolean visionStopDetectVideo(String[] paths, Feature feature) throws RemoteException;
}
