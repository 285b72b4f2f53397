/*
 * Runs a title-less activity that asks PermissionManager to request permissions on creation, then
 * passes the system's result back to it. Both the granted and the denied callbacks finish the
 * activity. When the screen reader service is running and active, a grant starts its in-call
 * manager and shows the tutorial if needed. A denial also shows the tutorial, but starts the
 * in-call manager only if READ_PHONE_STATE was still granted.
 */
package com.wellelor.screenreader.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.wellelor.screenreader_huawei.ScreenReaderService;

import permission.PermissionManager;
import permission.PermissionCallback;

/**
 * 申请运行所需权限，结果返回后通知服务并关闭页面
 * */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉 Activity 的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestRequiredPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the shared manager, which calls the callback registered in
        // requestRequiredPermissions.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions() {
        PermissionManager.getInstance().requestPermissions(this, new PermissionCallback() {
            @Override
            public void onDenied(String permissionName) {
                if (ScreenReaderService.getInstance() != null && ScreenReaderService.getInstance().isServiceActive()) {
                    // A denial is reported per permission, so READ_PHONE_STATE may still be
                    // granted; it is checked before call handling is started.
                    if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        ScreenReaderService.getInstance().initInCallManager();
                    }
                    ScreenReaderService.getInstance().showTutorialIfNecessary();
                }
                PermissionActivity.this.finish();
            }
            @Override
            public void onGranted() {
                if (ScreenReaderService.getInstance() != null && ScreenReaderService.getInstance().isServiceActive()) {
                    ScreenReaderService.getInstance().initInCallManager();
                    ScreenReaderService.getInstance().showTutorialIfNecessary();
                }
                PermissionActivity.this.finish();
            }
        });
    }
}
