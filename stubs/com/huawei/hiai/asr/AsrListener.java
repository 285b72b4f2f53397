// Stand-in for the HiAI speech-recognition client's listener (vendor code).
package com.huawei.hiai.asr;

import android.os.Bundle;

public interface AsrListener {
    void onInit(Bundle params);

    void onRecordStart();

    void onRecordEnd();

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onEvent(int eventType, Bundle params);

    void onLexiconUpdated(String lexicon, int result);

    void onSubText(Bundle subText);

    void onResults(Bundle results);

    void onError(int error);

    void onBufferReceived(byte[] buffer);

    void onEnd();

    void onEndOfSpeech();

    void onPartialResults(Bundle partialResults);

    default void onAuthenticate(Bundle bundle) {
    }

    default void onDeleteUserData(Bundle bundle) {
    }

    default void onServiceConnected() {
    }

    default void onServiceDisconnected() {
    }

    default void onUpdateParams(Bundle bundle) {
    }
}
