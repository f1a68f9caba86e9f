/*
 * Sends log lines to Logcat and, optionally, to a file. The settings live in static fields that
 * Builder.init overwrites all at once. Until init runs, debug lines print, no thread prefix is
 * added and nothing goes to a file. The level methods end in print, which builds the line once for
 * both outputs.
 */
package com.lanbevel.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Logger set up once through with(context)...init(). Debug lines are dropped unless debug is on,
 * showThread prefixes the thread's name, and writeToFile also appends every line to flog.txt in
 * the app's files folder.
 */
public final class FLog {
    private static final String TAG = "FLog";
    private static boolean sDebug = true;
    private static boolean sShowThread;
    private static File sLogFile;

    private FLog() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            print(Log.DEBUG, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(Throwable throwable) {
        print(Log.ERROR, TAG, Log.getStackTraceString(throwable));
    }

    private static void print(int priority, String tag, String msg) {
        // With showThread on, the message "hi" on thread "main" becomes "[main] hi", and the file
        // gets "Tag: [main] hi".
        String line = sShowThread ? "[" + Thread.currentThread().getName() + "] " + msg : msg;
        Log.println(priority, tag, line);
        // The field is read into a local once, so a concurrent init that sets sLogFile to null
        // cannot change it between the check and the write.
        File logFile = sLogFile;
        if (logFile != null) {
            // The class lock stops lines written by several threads at once from interleaving; the
            // file is opened in append mode and closed again for each line.
            synchronized (FLog.class) {
                try (Writer writer = new FileWriter(logFile, true)) {
                    writer.write(tag + ": " + line + "\n");
                } catch (IOException e) {
                    // A failed write is reported only to Logcat under FLog's own tag; the caller
                    // never sees it.
                    Log.e(TAG, "write " + logFile + ": " + e);
                }
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private boolean debug = true;
        private boolean showThread;
        private boolean writeToFile;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setShowThread(boolean showThread) {
            this.showThread = showThread;
            return this;
        }

        public Builder setWriteToFile(boolean writeToFile) {
            this.writeToFile = writeToFile;
            return this;
        }

        public void init() {
            sDebug = debug;
            sShowThread = showThread;
            // An init without writeToFile clears a file target left by an earlier init.
            sLogFile = writeToFile ? new File(context.getFilesDir(), "flog.txt") : null;
        }
    }
}
