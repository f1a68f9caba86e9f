package com.lanbevel.common;

import android.content.Context;

/**
 * Holds the application context for code that is not handed one.
 */
public final class AndroidContext {
    private static volatile Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Null until initialize has run.
     */
    public static Context get() {
        return sContext;
    }
}
