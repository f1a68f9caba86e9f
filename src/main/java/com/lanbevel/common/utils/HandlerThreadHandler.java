/*
 * createHandler starts a new thread for each call and binds the handler to its looper, so messages
 * reach the callback on that thread.
 */
package com.lanbevel.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler that runs on a HandlerThread of its own.
 */
public class HandlerThreadHandler extends Handler {

    private HandlerThreadHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public static HandlerThreadHandler createHandler(Handler.Callback callback) {
        HandlerThread thread = new HandlerThread("HandlerThreadHandler");
        // start must come before getLooper, which waits for the thread to make its looper.
        thread.start();
        return new HandlerThreadHandler(thread.getLooper(), callback);
    }
}
