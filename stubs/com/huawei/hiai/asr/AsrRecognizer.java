// Stand-in for the HiAI speech-recognition client (vendor code; recognition runs in the device's
// speech engine service, which can't be had here). When a session stops, it reports as recognised
// the words a test handed in (setResult), else nothing.
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsrRecognizer {
    private static volatile String sWords;
    private AsrListener mListener;
    private boolean mIsListening;

    private AsrRecognizer() {
    }

    public static AsrRecognizer createAsrRecognizer(Context context) {
        return new AsrRecognizer();
    }

    /** Test hook: the words the engine recognises in the next sessions; null for none. */
    public static void setResult(String words) {
        sWords = words;
    }

    public void init(Intent params, AsrListener listener) {
        mListener = listener;
        Bundle result = new Bundle();
        result.putInt("error_code", 0);
        listener.onInit(result);
    }

    public void startListening(Intent params) {
        if (mListener == null || mIsListening) {
            return;
        }
        mIsListening = true;
        mListener.onRecordStart();
    }

    /** The audio is taken and dropped: there is no engine to recognise it. */
    public void writePcm(byte[] data, int length) {
    }

    public void stopListening() {
        if (!mIsListening) {
            return;
        }
        mIsListening = false;
        AsrListener listener = mListener;
        listener.onRecordEnd();
        listener.onEndOfSpeech();
        String words = sWords;
        if (words != null) {
            try {
                JSONObject word = new JSONObject().put("word", words);
                Bundle results = new Bundle();
                results.putString("results_recognition",
                        new JSONObject().put("result", new JSONArray().put(word)).toString());
                listener.onResults(results);
            } catch (JSONException e) {
                listener.onError(-1);
            }
        }
        listener.onEnd();
    }

    public void destroy() {
        mIsListening = false;
        mListener = null;
    }
}
