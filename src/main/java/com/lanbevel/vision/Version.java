/*
 * Logs one block of build information at warning level, framed by fixed start and end banner
 * lines. The block holds the app's version name and code from AppUtils, plus the build time, host
 * and revision read from string resources.
 */
package com.lanbevel.vision;

import android.content.Context;
import android.util.Log;

import com.lanbevel.common.utils.AppUtils;

public class Version {
    private static final String TAG = "Version";
    public static void printVersionInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n************************** [VisionUnitPlugin] Build Info Start **************************\n")
                .append("[version_name]: ").append(AppUtils.getAppVersionName(context)).append("\n")
                .append("[version_code]: ").append(AppUtils.getAppVersionCode(context)).append("\n")
                .append("[build_time]: ").append(context.getString(R.string.build_time)).append("\n")
                .append("[build_host]: ").append(context.getString(R.string.build_host)).append("\n")
                .append("[build_revision]: git@").append(context.getString(R.string.build_revision));
        sb.append("\n************************** [VisionUnitPlugin] Build Info End   **************************\n");
        Log.w(TAG, sb.toString());

    }
}
