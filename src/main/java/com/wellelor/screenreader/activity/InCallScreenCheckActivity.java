/*
 * Shows a fully transparent activity that, one second after each resume, asks the telecom service
 * to bring up the in-call screen and then finishes. onCreate builds the handler, and onResume
 * posts a delayed message to it. The handler calls back into the activity through a weak
 * reference, so a message that arrives after the activity has been collected does nothing.
 */
package com.wellelor.screenreader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telecom.TelecomManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.wellelor.lib.utils.StatusBarUtil;
import com.wellelor.screenreader_huawei.R;

import java.lang.ref.WeakReference;

/**
 * 透明页面，延迟后显示系统通话界面并关闭自身
 **/
public class InCallScreenCheckActivity extends Activity {
    private InCallScreenHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mask keeps only the night bits of uiMode, so the white status bar with dark icons is
        // applied only in day mode.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            StatusBarUtil.setWindowStatusBarColor(this, R.color.white, true);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Alpha 0 makes the window invisible while the delayed message is pending.
        layoutParams.alpha = 0.0f;
        getWindow().setAttributes(layoutParams);
        // The handler is created here and used in onResume, so onResume depends on onCreate having
        // run first.
        handler = new InCallScreenHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handleMessage ignores the message code, so after 1000 ms any queued message triggers
        // showInCallScreenAndFinish.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void showInCallScreenAndFinish() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        boolean hasPermission = permission == PackageManager.PERMISSION_GRANTED ? true : false;
        try {
            // The in-call screen is requested only when READ_PHONE_STATE is granted, and the true
            // argument asks for the dialpad. Any exception is swallowed, so finish() still runs.
            if (hasPermission) {
                TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
                telecomManager.showInCallScreen(true);
            }
        } catch (Exception e) {
            // 忽略显示通话界面失败
        }
        finish();
    }

    private static class InCallScreenHandler extends Handler {
        /**
         * The weak reference keeps a pending delayed message from holding the activity alive; a
         * cleared reference makes handleMessage return early.
         */
        private WeakReference<InCallScreenCheckActivity> activityRef;

        public InCallScreenHandler(InCallScreenCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InCallScreenCheckActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showInCallScreenAndFinish();
        }
    }
}
