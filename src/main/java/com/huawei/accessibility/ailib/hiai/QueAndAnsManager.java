/*
 * Answers a spoken question about the camera preview. A message on this handler's looper carries
 * the recognized speech text; the preview frame at the last recorded time stamp is fetched,
 * rotated to the recorded orientation and sent with the question to VqaDetectCloud. The answer, or
 * an error phrase, is then spoken. setTimeStamp must be called before the message is handled,
 * because it records the static time stamp and orientation that handleMessage reads. Failed
 * answers are also reported as an event.
 */
package com.huawei.accessibility.ailib.hiai;

import aihelper.AnnounceHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.feature.cache.PreviewCache;

import com.huawei.accessibility.ailib.R;
import com.huawei.hiai.vqasdk.VqaDetectCloud;
import com.huawei.hiai.vqasdk.model.VqaDetectResult;

import aihelper.CoverShowHelper;
import telrozo.util.JsonDataBuilder;
import telrozo.util.ReporterUtils;
import telrozo.util.SafeUtils;

public class QueAndAnsManager extends Handler {
    private static final String TAG = "QueAndAnsManager";
    private static final String INTELLIGENT_QA_RESULTS = "Intelligent_QA_cannot_answer_this_question";
    /**
     * Static, so these values are shared by every instance and thread, and the last setTimeStamp
     * call wins.
     */
    private static long sTimeStamp;
    private static int sOrientation = 0;
    private Context mContext;

    public QueAndAnsManager(Looper looper, Context context) {
        super(looper);
        this.mContext = context;
    }

    private void canNotAnswerReport() {
        JsonDataBuilder jsonDataBuilder = new JsonDataBuilder();
        jsonDataBuilder.putString("INTELLIGENT_QA_CANNOT_BE_ANSWERED", INTELLIGENT_QA_RESULTS);
        ReporterUtils.reportJsonData(this.mContext, 8, jsonDataBuilder);
    }

    private void questionAnswer(Context context, Bitmap bitmap, String asrResult) {
        Log.i(TAG, "questionAnswer: MyAsrListener begin");
        // Skips the request entirely when AnnounceHelper is in VQA mode but not TTS-ready; no
        // answer, cover or report follows.
        if (AnnounceHelper.getInstance().isInVqa() && !AnnounceHelper.getInstance().isTtsReady()) {
            Log.i(TAG, "questionAnswer: interrupted by long click down");
            return;
        }

        VqaDetectResult vqaDetectResult = new VqaDetectResult();
        int result = new VqaDetectCloud(context).vqaDetectCloudRequest(asrResult, bitmap, vqaDetectResult);
        // The answering state and answer cover are set after the request returns, on both success
        // and failure.
        AnnounceHelper.getInstance().setAnswering(true);
        CoverShowHelper.getInstance().showAnswerCover();
        if (result != 0) {
            Log.e(TAG, "questionAnswer: no vqa result" + result);

            // Utterance ids append the current time in milliseconds, so successive answers get
            // different ids.
            String vqaTtsId = "VqaErrorAnswer" + System.currentTimeMillis();
            AnnounceHelper.getInstance().speak(
                    SafeUtils.getSafeString(mContext, R.string.announce_vqa_mode_error), vqaTtsId, true);
            canNotAnswerReport();
            return;
        }
        String vqaTtsId = "VqaAnswer" + System.currentTimeMillis();
        Log.i(TAG, "questionAnswer getAnswer: " + vqaDetectResult.getAnswer());
        AnnounceHelper.getInstance().speak(vqaDetectResult.getAnswer(), vqaTtsId, true);
    }

    public static void setTimeStamp(long timeStamp) {
        QueAndAnsManager.sTimeStamp = timeStamp;
        // The orientation is sampled when the time stamp is recorded, not when the message is
        // later handled.
        sOrientation = PreviewCache.getInstance().getDeviceOrientation();
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            Log.e(TAG, "handleMessage: msg == null");
            return;
        }
        Log.i(TAG, "msg:" + message.what);
        // Only message 103 is handled; the question is taken from obj only when obj is a String,
        // and otherwise it stays null.
        if (message.what == 103) {
            Bitmap bitmap = PreviewCache.getInstance().takePreview(sTimeStamp);
            String asrResult = null;
            if (message.obj instanceof String) {
                asrResult = (String) message.obj;
            }
            Log.i(TAG, "asrResult is: " + asrResult);
            // A missing preview still sends the question, with a null bitmap, rather than dropping
            // it.
            if (bitmap == null) {
                Log.e(TAG, "handleMessage: bitmap is null");
                questionAnswer(mContext, null, asrResult);
                return;
            }
            // Orientation 0 uses the frame as it is; any other value has PreviewCache rotate it
            // before the request.
            Bitmap bm2 = sOrientation == 0 ? bitmap : PreviewCache.getInstance().rotateBitmap(bitmap, sOrientation);
            questionAnswer(mContext, bm2, asrResult);
        } else {
            Log.e(TAG, "handleMessage: error message");
        }
    }
}
