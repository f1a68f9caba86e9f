package com.lanbevel.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks for runtime permissions from any context:
 * {@code GPermisson.with(context).permisson(permissions).callback(callback).request()}.
 * Permissions already held are reported at once; otherwise PermissionActivity asks the user and
 * reports the answer.
 */
public final class GPermisson {
    static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The callback of the request that PermissionActivity is asking for.
     */
    static PermissionCallback sPendingCallback;

    private final Context mContext;
    private String[] mPermissions = new String[0];
    private PermissionCallback mCallback;

    private GPermisson(Context context) {
        mContext = context;
    }

    public static GPermisson with(Context context) {
        return new GPermisson(context);
    }

    public GPermisson permisson(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public GPermisson callback(PermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        for (String permission : mPermissions) {
            if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                sPendingCallback = mCallback;
                mContext.startActivity(new Intent(mContext, PermissionActivity.class)
                        .putExtra(EXTRA_PERMISSIONS, mPermissions)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        mCallback.onPermissionGranted();
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    public static void startSettingsActivity(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
