/*
 * Stand-in for the native renderer, libvision.so with libc++_shared.so, which is not rebuilt
 * here. Its nested classes are Robolectric shadows (src/test/resources/robolectric.properties)
 * that answer the natives of Vision, Texture2D, VSyncMonitor and VisionUnityPlugin. It keeps
 * every call native code was handed, with its arguments, so that a run can show it; hands out
 * texture names and handles; gives time stamps from the clock; and, as the renderer does, asks
 * the surface provider for a surface (requestSurface).
 */
package com.lanbevel.stub.renderer;

import android.view.Surface;

import com.lanbevel.vision.SurfaceProvider;
import com.lanbevel.vision.Texture2D;
import com.lanbevel.vision.VSyncMonitor;
import com.lanbevel.vision.Vision;
import com.lanbevel.vision.VisionUnityPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeRenderer {

    /**
     * One native call: the native method's name and its arguments.
     */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();
    private static final Map<Long, int[]> sTextures = new HashMap<>();
    private static int sLastTextureName;
    private static long sLastHandle;
    private static volatile SurfaceProvider sSurfaceProvider;

    private NativeRenderer() {
    }

    private static synchronized void record(String name, Object... args) {
        sCalls.add(new Call(name, args));
    }

    private static synchronized int newTextureName() {
        return ++sLastTextureName;
    }

    /**
     * The calls of those names, oldest first.
     */
    public static synchronized List<Call> calls(String... names) {
        List<String> wanted = Arrays.asList(names);
        List<Call> found = new ArrayList<>();
        for (Call call : sCalls) {
            if (wanted.contains(call.name)) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * The newest call of that name, or null.
     */
    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }

    /**
     * What the renderer does when it needs a window: asks the provider that was handed to it.
     */
    public static Surface requestSurface(boolean overlayRendering) {
        return sSurfaceProvider.getSurface(overlayRendering);
    }

    @Implements(VisionUnityPlugin.class)
    public static class ShadowVisionUnityPlugin {
        @Implementation
        protected static void setSurfaceProvider(SurfaceProvider provider) {
            sSurfaceProvider = provider;
            record("setSurfaceProvider", provider);
        }

        @Implementation
        protected static void setSurface(Surface surface) {
            record("setSurface", surface);
        }
    }

    @Implements(Texture2D.class)
    public static class ShadowTexture2D {
        @Implementation
        protected static long nativeCreateTexture2D(int width, int height) {
            synchronized (NativeRenderer.class) {
                long handle = ++sLastHandle;
                sTextures.put(handle, new int[]{newTextureName(), newTextureName()});
                record("nativeCreateTexture2D", width, height, handle);
                return handle;
            }
        }

        @Implementation
        protected static void nativeDestroyTexture2D(long nativeTexture) {
            synchronized (NativeRenderer.class) {
                sTextures.remove(nativeTexture);
                record("nativeDestroyTexture2D", nativeTexture);
            }
        }

        @Implementation
        protected static void nativeUpdateTexture2D(long nativeTexture, float[] texMatrix) {
            record("nativeUpdateTexture2D", nativeTexture, texMatrix);
        }

        /**
         * 0, as GL's "no texture", for a handle that was destroyed or never made.
         */
        @Implementation
        protected static int nativeGetTextureId(long nativeTexture) {
            synchronized (NativeRenderer.class) {
                int[] names = sTextures.get(nativeTexture);
                return names == null ? 0 : names[0];
            }
        }

        @Implementation
        protected static int nativeGetTextureOESId(long nativeTexture) {
            synchronized (NativeRenderer.class) {
                int[] names = sTextures.get(nativeTexture);
                return names == null ? 0 : names[1];
            }
        }
    }

    @Implements(VSyncMonitor.class)
    public static class ShadowVSyncMonitor {
        @Implementation
        protected static void initRKVsync() {
            record("initRKVsync");
        }

        @Implementation
        protected static void doRKVsync() {
            record("doRKVsync");
        }

        @Implementation
        protected static void stopRKVsync() {
            record("stopRKVsync");
        }

        @Implementation
        protected static void onVSync(long frameTimeNanos) {
            record("onVSync", frameTimeNanos);
        }
    }

    @Implements(Vision.class)
    public static class ShadowVision {
        @Implementation
        protected static void nativeNotifyGrantReadSuccess() {
            record("nativeNotifyGrantReadSuccess");
        }

        @Implementation
        protected static void nativeNotifyPoseShareMemAddress(long pShareMem) {
            record("nativeNotifyPoseShareMemAddress", pShareMem);
        }

        @Implementation
        protected static long nativeGetCurrentTimeStampUs() {
            return System.nanoTime() / 1000;
        }

        @Implementation
        protected static void nativeNotifyServerConnected() {
            record("nativeNotifyServerConnected");
        }

        @Implementation
        protected void nativeInit() {
            record("nativeInit");
        }

        @Implementation
        protected void nativeUnInit() {
            record("nativeUnInit");
        }

        @Implementation
        protected void nativeCreateRender(Surface surface) {
            record("nativeCreateRender", surface);
        }

        @Implementation
        protected void nativeUpdateRender(Surface surface) {
            record("nativeUpdateRender", surface);
        }

        @Implementation
        protected void nativeDestroyRender() {
            record("nativeDestroyRender");
        }

        @Implementation
        protected int nativeCreateTexture(int width, int height) {
            int texture = newTextureName();
            record("nativeCreateTexture", width, height, texture);
            return texture;
        }

        @Implementation
        protected void nativeDestroyTexture(int texture) {
            record("nativeDestroyTexture", texture);
        }

        @Implementation
        protected void nativeTextureUpdated(int texture, float[] vertexMatrix, float[] textureMatrix) {
            record("nativeTextureUpdated", texture, vertexMatrix, textureMatrix);
        }

        @Implementation
        protected void nativeSetDofPoseData(int dofID, float[] poses, long refTimeStamp) {
            record("nativeSetDofPoseData", dofID, poses, refTimeStamp);
        }

        @Implementation
        protected void nativeSetDeviceInfo(int glassType) {
            record("nativeSetDeviceInfo", glassType);
        }

        @Implementation
        protected void nativeOnGlassDisconnected() {
            record("nativeOnGlassDisconnected");
        }

        @Implementation
        protected void nativeSetLeftGestureTrackInfo(int handness, int gestureCate, int gestureState,
                                                     float x, float y, float width, float height,
                                                     float[] marker) {
            record("nativeSetLeftGestureTrackInfo", handness, gestureCate, gestureState, x, y,
                    width, height, marker);
        }

        @Implementation
        protected void nativeSetRightGestureTrackInfo(int handness, int gestureCate, int gestureState,
                                                      float x, float y, float width, float height,
                                                      float[] marker) {
            record("nativeSetRightGestureTrackInfo", handness, gestureCate, gestureState, x, y,
                    width, height, marker);
        }

        @Implementation
        protected void nativeSetL3GestureJsonInfo(String jsonMsgs) {
            record("nativeSetL3GestureJsonInfo", jsonMsgs);
        }

        @Implementation
        protected void nativeSetImageTrackerPoseInfo(String jsonMsgs) {
            record("nativeSetImageTrackerPoseInfo", jsonMsgs);
        }

        @Implementation
        protected void nativeSetCalibJsonParams(String jsonParams) {
            record("nativeSetCalibJsonParams", jsonParams);
        }

        @Implementation
        protected void nativeSetServerMsg(String serverMsg) {
            record("nativeSetServerMsg", serverMsg);
        }

        @Implementation
        protected void nativeSetFirmwareProgress(float percent) {
            record("nativeSetFirmwareProgress", percent);
        }

        @Implementation
        protected void nativeSetFirmwareState(int state) {
            record("nativeSetFirmwareState", state);
        }

        @Implementation
        protected void nativeSetControllerKeyCodeEvent(int keycode, int action) {
            record("nativeSetControllerKeyCodeEvent", keycode, action);
        }

        @Implementation
        protected void nativeSetControllerTouchEvent(float x, float y, int action) {
            record("nativeSetControllerTouchEvent", x, y, action);
        }
    }
}
