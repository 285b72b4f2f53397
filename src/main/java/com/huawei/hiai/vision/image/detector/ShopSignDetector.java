/*
 * Detects shop signs in a frame's bitmap through the remote vision service and converts the JSON
 * reply into ShopSign objects. setShopSignConfiguration must be called before detect, because
 * detect serialises that configuration with Gson into the request Feature. detect returns the
 * service's JSON, or a result-code object from assemblerResultCode when a check fails.
 * convertResult then parses the "ShopSigns" array out of that JSON.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IHwVisionService;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSign;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSignConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: ShopSign detect class. <br>
 *
 */
public class ShopSignDetector extends VisionBase {
    private static final String TAG = "ShopSignDetector";

    /**
     * Stays null until setShopSignConfiguration is called; detect returns code 200 while it is
     * null.
     */
    private ShopSignConfiguration mConfiguration;

    public ShopSignDetector(Context ctx) {
        super(ctx);
    }

    @Override
    public int getEngineType() {
        return 131098;
    }

    /**
     * Description: Convert the detect result from @link JSONObject to ShopSign.
     */
    public List<ShopSign> convertResult(JSONObject jso) {
        if (jso == null) {
            CVLog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }
        Gson gson = getGson();
        List<ShopSign> shopSigns;
        String  jsonResult = "ShopSigns";
        if (!jso.has(jsonResult)) {
            CVLog.e(TAG, "convertResult no shopSign result ");
            return Collections.emptyList();
        }
        try {
            String result = jso.getString(jsonResult);
            if (TextUtils.isEmpty(result)) {
                CVLog.d(TAG, "There is no value in the object(result)");
                return Collections.emptyList();
            }
            // The anonymous TypeToken subclass keeps the generic List<ShopSign> type, so Gson
            // builds ShopSign elements.
            shopSigns = gson.fromJson(result, new TypeToken<List<ShopSign>>() {

            }.getType());
        } catch (JSONException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
            return Collections.emptyList();
        }
        return shopSigns;
    }

    /**
     * Description: Used to detect ShopSign information.<br>
     *
     * @param frame Image data and information to be detected.
     * @param callback the callback interface.
     * @return JSONObject the detection result.
     *
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");
        int checkFrameStatus = checkFrame(frame);

        Bitmap bitmap = null;

        // A 211 status selects the frame's target bitmap and 210 its plain bitmap; any other
        // status is returned as a result code.
        if (checkFrameStatus == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkFrameStatus == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkFrameStatus);
        }

        int status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            // Early exits after a bitmap is chosen recycle it through recyclerBitmap before
            // returning.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            // Uses the same value that getEngineType returns.
            feature.addDetectType(131098);
            if (null != mConfiguration) {
                feature.setParameters(gson.toJson(mConfiguration));
            } else {
                CVLog.e(TAG, "mConfiguration IS NULL,please setShopSignConfiguration");
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(200);
            }
            // Reads the inherited service field once, so the null check and the call use the same
            // reference.
            IHwVisionService service = this.service;
            if (service == null) {
                return assemblerResultCode(101);
            }
            AnnotateResult res = service.visionDetectImage(bitmap, feature, callback);
            // Recycled right after the call, before the reply is checked, so each later exit path
            // has already freed it.
            recyclerBitmap(frame, bitmap);
            if (null == res || null == res.getResult()) {
                CVLog.e(TAG, "detect error: result is null");
                return assemblerResultCode(101);
            }
            return new JSONObject(res.getResult());
        }catch (RemoteException | JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(101);
        }
    }

    public void setShopSignConfiguration(ShopSignConfiguration shopSignConfiguration) {
        mConfiguration = shopSignConfiguration;
    }
}
