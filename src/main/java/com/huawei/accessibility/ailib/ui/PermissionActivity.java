/*
 * Headless activity that makes sure the app holds the microphone permission. onCreate requests
 * RECORD_AUDIO when it is not granted. onRequestPermissionsResult finishes on a grant or an
 * ordinary denial. When the system will no longer show its own prompt, it opens a dialog offering
 * the app's settings page. The dialog's buttons, cancelling it and a pause while it is showing all
 * finish the activity.
 */
package com.huawei.accessibility.ailib.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.huawei.accessibility.ailib.R;

import telrozo.util.SafeUtils;

public class PermissionActivity extends Activity {
    public static final String TAG = "PermissionActivity";
    /**
     * Kept so a second dialog is never stacked on a visible one and so onPause can dismiss it.
     */
    public AlertDialog micPermissionDialog;

    /**
     * 申请麦克风权限
     */
    public final void requestMicPermission() {
        // Request code 100 is the value checked in onRequestPermissionsResult.
        Log.i(TAG, "getMicPermission: app does not have permission of mic");
        // 申请麦克风权限的回调在Activity onRequestPermissionsResult中
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
    }

    /**
     * 麦克风权限永久拒绝的弹窗
     */
    public final void showMicPermissionDialog() {
        Log.i(TAG, "showMicPermissionDialog");
        if (micPermissionDialog != null && micPermissionDialog.isShowing()) {
            Log.i(TAG, "mOpenMicrophoneAgainDialog isShowing");
            return;
        }
        // The dialog theme is looked up by name at run time. If it is not found, getIdentifier
        // returns 0 and the builder falls back to the default alert dialog theme.
        int appTheme = getResources()
                .getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, appTheme);
        builder.setTitle(R.string.open_microphone_again_title);
        builder.setMessage(R.string.open_microphone_again_content);
        builder.setPositiveButton(R.string.go_settings, (dialogInterface, i) -> {
            Log.i(TAG, "showOpenMicrophoneAgainDialog: click PositiveButton");
            openAppDetails();
            SafeUtils.safeFinishActivity(PermissionActivity.this);
        });
        builder.setNegativeButton(R.string.cancel_download_plugin, (dialogInterface, i) -> {
            Log.i(TAG, "showOpenMicrophoneAgainDialog: click NegativeButton");
            SafeUtils.safeFinishActivity(PermissionActivity.this);
        });
        // Back or an outside tap also finishes the activity, so the dialog never leaves an empty
        // activity behind.
        builder.setOnCancelListener(
                (dialog) -> {
                    SafeUtils.safeFinishActivity(PermissionActivity.this);
                });

        micPermissionDialog = builder.create();
        micPermissionDialog.show();
    }

    /**
     * 打开应用详情
     */
    public final void openAppDetails() {
        Log.i(TAG, "startAppDetails");
        // The package: URI selects this app's details page, and the explicit class name targets
        // the system settings component directly.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.setClassName(
                "com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When the permission is already held, nothing is requested.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMicPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while the dialog is up dismisses it, clears the field and finishes
        // the activity.
        if (micPermissionDialog != null && micPermissionDialog.isShowing()) {
            micPermissionDialog.dismiss();
            micPermissionDialog = null;
            SafeUtils.safeFinishActivity(PermissionActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (100 == requestCode) {
            // Empty result arrays mean the request was cancelled; that case finishes the same way
            // as a grant. A denial where shouldShowRequestPermissionRationale returns false means
            // the system will not prompt again, so only the settings dialog can help. A plain
            // denial just finishes.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SafeUtils.safeFinishActivity(PermissionActivity.this);
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "showMicPermissionDialog");
                showMicPermissionDialog();
            } else {
                SafeUtils.safeFinishActivity(PermissionActivity.this);
            }
        }
    }
}
