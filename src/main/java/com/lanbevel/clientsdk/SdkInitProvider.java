/*
 * Sets up the SDK when this ContentProvider is created: the parent's setup runs first, then the
 * FLog logger is configured, then AndroidContext is given the provider's context.
 */
package com.lanbevel.clientsdk;

import android.content.ContentProvider;

import com.lanbevel.common.AndroidContext;
import com.lanbevel.common.log.FLog;
import com.lanbevel.common.utils.InitContentProvider;

public class SdkInitProvider extends InitContentProvider  {
    private void initLogger() {
        FLog.with(getContext().getApplicationContext())
                .setDebug(true)
                .setShowThread(true)
                .setWriteToFile(false)
                .init();
    }
    public boolean onCreate() {
        super.onCreate();
        initLogger();
        AndroidContext.initialize(getContext());
        // Returning true tells Android the provider loaded successfully.
        return true;
    }



}
