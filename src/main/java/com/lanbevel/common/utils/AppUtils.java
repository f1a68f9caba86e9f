/*
 * Answers package questions through PackageManager and turns NameNotFoundException into a plain
 * value. isAppInstalled gives false, and the version getters give "" or -1 through ownPackageInfo.
 */
package com.lanbevel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanbevel.common.AndroidContext;

/**
 * Package facts from the PackageManager.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Uses the context stored by AndroidContext rather than a parameter, so it depends on
            // AndroidContext.initialize having run; flags 0 only checks that the package resolves.
            AndroidContext.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Empty when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = ownPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * -1 when the package cannot be read.
     */
    public static long getAppVersionCode(Context context) {
        PackageInfo info = ownPackageInfo(context);
        // getLongVersionCode combines the major and minor version codes into one long.
        return info == null ? -1 : info.getLongVersionCode();
    }

    private static PackageInfo ownPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
