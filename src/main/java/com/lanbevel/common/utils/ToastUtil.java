package com.lanbevel.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanbevel.common.AndroidContext;

/**
 * Shows toasts from any thread: the toast is made and shown on the main thread.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void toastOnUIThread(String msg, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AndroidContext.get(), msg, duration).show());
    }
}
