package com.lanbevel.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Shows Android's permission request for GPermisson and hands the answer to its callback.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(GPermisson.EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    /**
     * The first permission not granted decides the answer; a request that was cancelled has no
     * results and counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = GPermisson.sPendingCallback;
        GPermisson.sPendingCallback = null;
        finish();
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.shouldShowRational(permissions[i]);
                } else {
                    callback.onPermissonReject(permissions[i]);
                }
                return;
            }
        }
        callback.onPermissionGranted();
    }
}
