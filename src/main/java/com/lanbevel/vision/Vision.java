/*
 * A lazily created singleton that bridges Java and the native vision library. Rendering work is
 * posted to a single "AppRender" HandlerThread, so those native calls and every access to the
 * surface map run on that thread in posting order. This covers native init, creating, updating and
 * destroying the render target, and creating or destroying SurfaceTextures backed by native
 * textures. Client callbacks are posted to the main thread. Each created surface is stored under a
 * numeric id, and on each new frame its texture matrix and the caller's transform go to native
 * code. The other setters pass tracking, controller, device and firmware data to native directly
 * on the caller's thread.
 */
package com.lanbevel.vision;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.renderscript.Matrix4f;
import android.util.Log;
import android.view.Surface;

import com.lanbevel.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class Vision {
    public static final String POSE_RECORD_DIR = "/sdcard/imu_recorder/";
    public static final String POSE_RECORD_FILE = POSE_RECORD_DIR + "pose_record.txt";
    static {
        System.loadLibrary("vision");
    }

    /**
     * volatile makes the unlocked fast path in getInstance see a fully constructed instance.
     */
    private static volatile Vision mVision;

    private static final String TAG = "vision";

    /**
     * Started in the constructor; its handler runs all render-side work in posting order.
     */
    private HandlerThread mThread = new HandlerThread("AppRender");
    private Handler mRenderHandler;
    private Handler mMainHandler;

    /**
     * Read and written only on the render thread, so a plain HashMap is used without locking.
     */
    private HashMap<Long, TextureSurface> mSurfaceMap;
    /**
     * Incremented on the calling thread before any work is posted, so the new id is known at once;
     * the first id is 1.
     */
    private static long mSurfaceId;

    public static Vision getInstance() {
        if (mVision != null) {
            return mVision;
        }
        // Checked again inside the lock so that two threads that both passed the first check
        // create only one instance.
        synchronized (Vision.class) {
            if (mVision == null) {
                mVision = new Vision();
            }
        }
        return mVision;
    }

    private Vision() {
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // running.
        mThread.start();
        mRenderHandler = new Handler(mThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
        mSurfaceMap = new HashMap<Long, TextureSurface>();
    }

    public interface SurfaceCallback {
        void surfaceCreated(SurfaceTexture surface);
        void surfaceUpdated(SurfaceTexture surface);
        void surfacePaused(SurfaceTexture surface);
        void surfaceResumed(SurfaceTexture surface);
        void surfaceDestroyed(SurfaceTexture surface);
    }

    /**
     * One record per created surface: the native texture name, the SurfaceTexture attached to it,
     * and the client's callback.
     */
    private static class TextureSurface {
        public SurfaceTexture surfaceTexture;
        public int textureName;
        public SurfaceCallback callback;
    }

    public void init() {
        // Posted so that nativeInit runs on the render thread ahead of any render work posted
        // later.
        mRenderHandler.post(this::nativeInit);
    }

    public void unInit() {
        mRenderHandler.post(this::nativeUnInit);
    }

    public void createRender(Surface surface) {
        mRenderHandler.post(() -> {
            nativeCreateRender(surface);
            // Once the native render target exists, every registered surface is told it may resume
            // drawing. The main thread gets a copy of the surfaces registered now.
            Collection<TextureSurface> surfaceList = new ArrayList<>(mSurfaceMap.values());
            mMainHandler.post(()->{
                surfaceList.forEach(s->{
                    s.callback.surfaceResumed(s.surfaceTexture);
                });
            });
        });
    }

    public void updateRender(Surface surface) {
        mRenderHandler.post(() -> {
            // Unlike createRender and destroyRender, this sends no callbacks to registered
            // surfaces.
            nativeUpdateRender(surface);

        });
    }

    public void destroyRender() {
        mRenderHandler.post(() -> {
            // surfacePaused is queued to the main thread before the native render is destroyed,
            // but it may run after nativeDestroyRender returns. It pauses the surfaces registered
            // now.
            Collection<TextureSurface> surfaceList = new ArrayList<>(mSurfaceMap.values());
            mMainHandler.post(()->{
                surfaceList.forEach(s->{
                    s.callback.surfacePaused(s.surfaceTexture);
                });
            });

            nativeDestroyRender();
        });
    }

    public long createSurface(int width, int height, Matrix4f transform, SurfaceCallback callback) {
        // The map entry appears only when the posted work runs. destroySurface posts to the same
        // handler, so a destroySurface(sid) called after this returns still finds the entry.
        mSurfaceId++;
        long sid = mSurfaceId;
        mRenderHandler.post(() -> {
            final int texture = nativeCreateTexture(width, height);
            final SurfaceTexture surfaceTexture = new SurfaceTexture(texture, false);
            surfaceTexture.setDefaultBufferSize(width, height);
            // The listener runs on the render handler, the same thread that created the texture,
            // where updateTexImage is called.
            surfaceTexture.setOnFrameAvailableListener(surface->{
                try {
                    surfaceTexture.updateTexImage();
                    // getTransformMatrix fills a 4x4 matrix as 16 floats.
                    float[] texMatrix = new float[16];
                    surfaceTexture.getTransformMatrix(texMatrix);
                    // The caller's Matrix4f is read on every frame rather than once at creation.
                    textureUpdated(texture, transform.getArray(), texMatrix);

                    mMainHandler.post(() -> {
                        callback.surfaceUpdated(surfaceTexture);
                    });
                } catch (Exception error) {
                    Log.e(TAG, "updateTexImage error: " + error);
                }
            }, mRenderHandler);
            TextureSurface textureSurface = new TextureSurface();
            textureSurface.textureName = texture;
            textureSurface.surfaceTexture = surfaceTexture;
            textureSurface.callback = callback;
            mSurfaceMap.put(sid, textureSurface);

            // Both callbacks are queued together after the entry is in the map, so the client sees
            // created and then resumed.
            mMainHandler.post(()->{
                callback.surfaceCreated(surfaceTexture);
                callback.surfaceResumed(surfaceTexture);
            });
        });

        return mSurfaceId;
    }

    public void destroySurface(long sid) {
        mRenderHandler.post(()-> {
            // remove returns null for an unknown or already destroyed id, so repeated calls do
            // nothing.
            TextureSurface textureSurface = mSurfaceMap.remove(sid);
            if (textureSurface== null ) {
                return;
            }
            final SurfaceTexture surfaceTexture = textureSurface.surfaceTexture;

            // The listener is cleared before release so no further frame callbacks reach this
            // SurfaceTexture.
            surfaceTexture.detachFromGLContext();
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();

            nativeDestroyTexture(textureSurface.textureName);

            // The client gets surfacePaused and then surfaceDestroyed, with a SurfaceTexture that
            // has already been released above.
            mMainHandler.post(()-> {
                textureSurface.callback.surfacePaused(surfaceTexture);
                textureSurface.callback.surfaceDestroyed(surfaceTexture);


            });



        });
    }

    /**
     * This setter and those below call native code on the caller's thread, not through the render
     * handler.
     */
    public void setDofPoseData(int dofID, float[] poses, long refTimeStamp) {
        nativeSetDofPoseData(dofID, poses, refTimeStamp);
    }

    public void setControllerKeyCodeEvent(int keycode, int action) {
        nativeSetControllerKeyCodeEvent(keycode, action);
    }

    public void setControllerTouchEvent(float x, float y, int action) {
        nativeSetControllerTouchEvent(x, y, action);
    }

    public void setLeftGestureTrackInfo(int handness, int gestureCate, int gestureState, float x,
                                        float y, float width, float height,
                                        float[] marker) {
        nativeSetLeftGestureTrackInfo(handness, gestureCate, gestureState, x, y,
                width, height, marker);
    }

    public void setRightGestureTrackInfo(int handness, int gestureCate, int gestureState, float x,
                                         float y, float width, float height,
                                         float[] marker) {
        nativeSetRightGestureTrackInfo(handness, gestureCate, gestureState, x, y,
                width, height, marker);
    }

    public void setL3LeftGestureTrackInfo(int gestureId, int mode, float[] translation, float[] axisAngle) {
    }

    public void setL3RightGestureTrackInfo(int gestureId, int mode, float[] translation, float[] axisAngle) {
    }

    public void setL3GestureJsonInfo(String jsonInfo) {
        nativeSetL3GestureJsonInfo(jsonInfo);
    }

    public void setImageTrackerPoseInfo(String jsonString) {
        nativeSetImageTrackerPoseInfo(jsonString);
    }

    public void setDeviceInfo(int GlassType) {
        nativeSetDeviceInfo(GlassType);
    }

    public void onGlassDisconnected() {
        nativeOnGlassDisconnected();
    }

    public void setCalibJsonParams(String jsonString) {
        nativeSetCalibJsonParams(jsonString);
    }

    public void setServerMsg(String serverMsg) {
        nativeSetServerMsg(serverMsg);
    }

    public void setFirmwareProgress(float percent) {
        nativeSetFirmwareProgress(percent);
    }

    public void setFirmwareUpdateState(int state) {
        nativeSetFirmwareState(state);
    }

    public void notifyServerConnected() {
        nativeNotifyServerConnected();
    }

    public void notifyReadPermissionGranted() {
        // The directory and file steps finish before native code is told that read permission was
        // granted.
        FileUtils.createOrExistsDir(POSE_RECORD_DIR);
        FileUtils.createFileByDeleteOldFile(POSE_RECORD_FILE);
        nativeNotifyGrantReadSuccess();
    }

    /**
     * Called from the frame listener, so it always runs on the render thread.
     */
    private void textureUpdated(int texture, float[] vertexMatrix, float[] textureMatrix) {
        nativeTextureUpdated(texture, vertexMatrix, textureMatrix);
    }

    public static final native void nativeNotifyGrantReadSuccess();

    public void notifyPoseShareMemAddress(long pShareMem) {
        nativeNotifyPoseShareMemAddress(pShareMem);
    }

    public static final native void nativeNotifyPoseShareMemAddress(long pShareMem);

    private final native void nativeInit();
    private final native void nativeUnInit();
    private final native void nativeCreateRender(Surface surface);
    private final native void nativeUpdateRender(Surface surface);
    private final native void nativeDestroyRender();
    private final native int nativeCreateTexture(int width, int height);
    private final native void nativeDestroyTexture(int texture);
    private final native void nativeTextureUpdated(int texture, float[] vertexMatrix, float[] textureMatrix);
    private final native void nativeSetDofPoseData(int dofID, float[] poses, long refTimeStamp);
    private final native void nativeSetDeviceInfo(int GlassType);
    private native void nativeOnGlassDisconnected();

    private final native void nativeSetLeftGestureTrackInfo(int handness, int gestureCate, int gestureState, float x,
                                                           float y, float width, float height,
                                                           float[] marker);
    private final native void nativeSetRightGestureTrackInfo(int handness, int gestureCate, int gestureState, float x,
                                                            float y, float width, float height,
                                                            float[] marker);
    private final native void nativeSetL3GestureJsonInfo(String jsonMsgs);
    private final native void nativeSetImageTrackerPoseInfo(String jsonMsgs);
    private final native void nativeSetCalibJsonParams(String jsonParams);
    private final native void nativeSetServerMsg(String serverMsg);
    private final native void nativeSetFirmwareProgress(float percent);
    private final native void nativeSetFirmwareState(int state);
    private final native void nativeSetControllerKeyCodeEvent(int keycode, int action);
    private final native void nativeSetControllerTouchEvent(float x, float y, int action);
    public long getCurrentTimeStampUs() {
        return nativeGetCurrentTimeStampUs();
    }

    public static final native long nativeGetCurrentTimeStampUs();
    public static final native void nativeNotifyServerConnected();
}
