/*
 * Runs a vsync loop on a dedicated high-priority HandlerThread and hands each frame time to native
 * onVSync. If the device model and manufacturer match the H30 constants, native init, do and stop
 * functions drive the loop instead. Otherwise a Choreographer frame callback re-posts itself every
 * frame and logs any gap outside 16 to 17 ms. All state is static, so there is one monitor per
 * process. initMonitor creates the thread on first use; on the Choreographer path unInitMonitor
 * tears the thread down and joins it.
 */
package com.lanbevel.vision;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Choreographer;

import com.lanbevel.dofservice.utils.DispatchUtil;

public class VSyncMonitor {
    private static final String TAG = "VSyncMonitor";
    private static HandlerThread mThread;
    private static Handler mHandler;
    private static Choreographer mChoreographer;
    private static Choreographer.FrameCallback mVSyncFrameCallback;
    /**
     * Zero means no frame has been seen yet, so the first callback only records the baselines.
     */
    private static long sLastFrameTimeNanos = 0;
    private static long sLastSystemTimeMs = 0;

    static {
        System.loadLibrary("vision");
    }
    @SuppressLint("WrongConstant")
    public static void initMonitor() {
        Log.d(TAG, "[initMonitor]");
        if (mThread == null) {
            // -16 is passed as the Android thread priority; the SuppressLint annotation covers
            // this value.
            mThread = new HandlerThread("VSync", -16);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            // getLooper blocks until the thread has prepared its looper, and the thread records
            // its id before that, so the id read here is already set.
            int threadID = mThread.getThreadId();
            Log.d(TAG, "VSyncMonitor threadID = " + threadID);
            DispatchUtil.dispatchPriority(threadID, 80);
        }

        // Both posts run in order on the VSync thread, so initRKVsync finishes before doRKVsync
        // starts.
        if (isH30) {
            mHandler.post(VSyncMonitor::initRKVsync);
            mHandler.post(VSyncMonitor::doRKVsync);
        } else {
            mHandler.post(VSyncMonitor::startVSync);
        }
    }

    public static void unInitMonitor() {
        Log.d(TAG, "[unInitMonitor]");
        if (mHandler != null) {
            if (isH30) {
                // Called directly on the caller's thread rather than posted. The thread and
                // handler are kept, so a later initMonitor reuses them.
                stopRKVsync();
            } else {
                // Waits for the stop to end the thread, so that a following initMonitor builds a
                // fresh one instead of posting a start that the stop would drop.
                HandlerThread thread = mThread;
                mHandler.post(VSyncMonitor::stopVSync);
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            Log.e(TAG, "[unInitMonitor] mHandler is null.");
        }
    }

    /**
     * Always runs on the VSync thread, which initMonitor posts it to.
     */
    private static void startVSync() {
        Log.d(TAG, "[startVSync]");
        // Stops a second start from adding another self-reposting callback while one chain is
        // active.
        if (mVSyncFrameCallback != null) {
            return;
        }

        // Choreographer.getInstance is per thread and needs a Looper. Because this runs on the
        // VSync thread, every frame callback also arrives there.
        mChoreographer = Choreographer.getInstance();
        mVSyncFrameCallback = frameTimeNanos -> {
            // After stopVSync clears the field, the next callback returns without re-posting,
            // which ends the chain.
            if (mVSyncFrameCallback == null) {
                return;
            }

            // Re-posted before the timing work, so the next frame is requested on every frame.
            mChoreographer.postFrameCallback(mVSyncFrameCallback);
            if (sLastFrameTimeNanos == 0) {
                sLastFrameTimeNanos = frameTimeNanos;
                sLastSystemTimeMs = System.currentTimeMillis();
            } else {
                long deltaFrameTime = frameTimeNanos - sLastFrameTimeNanos;
                long currentSystemTimeMs = System.currentTimeMillis();
                long deltaSystemTime = currentSystemTimeMs - sLastSystemTimeMs;

                // The bounds expect about 60 Hz. Frames 16.6 ms apart pass, but a dropped frame
                // gives about 33.3 ms and logs both deltas. deltaSystemTime counts whole
                // milliseconds, so a 16.6 ms gap can read as 16 or 17.
                if (deltaFrameTime > 17000000 || deltaFrameTime < 16000000 ||
                        deltaSystemTime > 17 || deltaSystemTime < 16) {
                    Log.w(TAG, "[startVSync]  deltaFrameTime:" + deltaFrameTime * 1e-6 + "ms = " +
                            "frameTimeNanos:" + frameTimeNanos + " - sLastFrameTimeNanos:" +
                            sLastFrameTimeNanos);
                    Log.w(TAG, "[startVSync] deltaSystemTime:" + deltaSystemTime + "ms = " +
                            "currentSystemTimeMs:" + currentSystemTimeMs + " - sLastSystemTimeMs" +
                            ":" + sLastSystemTimeMs);
                }

                // The baselines are updated after a warning too, so each check compares only
                // consecutive frames.
                sLastFrameTimeNanos = frameTimeNanos;
                sLastSystemTimeMs = currentSystemTimeMs;
            }

            onVSync(frameTimeNanos);
        };
        mChoreographer.postFrameCallback(mVSyncFrameCallback);
    }

    private static void stopVSync() {
        Log.d(TAG, "[stopVSync]");
        // Clearing the field ends the frame chain. Quitting the looper then ends the thread, so
        // the join in unInitMonitor returns and the next initMonitor builds a new thread.
        mVSyncFrameCallback = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }

        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    private final static String H30Model = "H30";
    private final static String H30Manufacturer = "XRany";
    /**
     * Evaluated once when the class loads; both comparisons ignore case.
     */
    private final static boolean isH30 =
            Build.MODEL.equalsIgnoreCase(H30Model) && Build.MANUFACTURER.equalsIgnoreCase(H30Manufacturer);
    private static native void initRKVsync();
    private static native void doRKVsync();
    private static native void stopRKVsync();
    private static native void onVSync(long frameTimeNanos);
}
