/*
 * Turns three intent actions into commands on the running screen reader service: clicking or
 * long-pressing the focused node, and calling its openZenleRia. It offers no binding, and unknown
 * actions are ignored.
 */
package com.wellelor.screenreader.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellelor.screenreader_huawei.ScreenReaderService;

public class ShortcutKeyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action carries nothing to do. START_REDELIVER_INTENT asks the
        // system to deliver the intent again if the process is killed.
        if ((intent == null) || (TextUtils.isEmpty(intent.getAction()))) {
            return Service.START_REDELIVER_INTENT;
        }

        final String action = intent.getAction();

        switch (action) {
            case "baoyi.voiceback.action.click":
                ScreenReaderService.getInstance().clickFocusedNode();
                break;
            case "baoyi.voiceback.action.long_click":
                ScreenReaderService.getInstance().longPressFocusedNode();
                break;
            case "baoyi.voiceback.action.express_menu": {
                ScreenReaderService.getInstance().openZenleRia();
                break;
            }
            default:
                break;
        }

        // Handled commands are one-shot, so the service is not restarted after being killed.
        return Service.START_NOT_STICKY;
    }

}
