/*
 * Gives native code a SurfaceProvider. When native code asks for a surface, the request moves to
 * the main thread. There it picks either a new SurfaceView added to the Unity player, when overlay
 * rendering is requested, or the player's first child. Its Surface goes to native setSurface when
 * the holder reports it created, or at once if it is already valid. The provider itself returns
 * null; the surface reaches native code only through setSurface.
 */
package com.lanbevel.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

public class VisionUnityPlugin {
    static {
        // The shared C++ runtime is loaded first, ahead of vision.
        System.loadLibrary("c++_shared");
        System.loadLibrary("vision");
    }
    private static final String TAG = "VisionUnitPlugin";

    private static native void setSurfaceProvider(SurfaceProvider provider);
    private static native void setSurface(Surface surface);

    /**
     * Created in init before the provider is registered, so the provider lambda always finds it
     * set.
     */
    private static Handler mHandler = null;

    public static void init(Context context, @NonNull final UnityPlayer mUnityPlayer) {
        Version.printVersionInfo(context);
        Log.w(TAG, "init: ");
        mHandler = new Handler(Looper.getMainLooper());

        setSurfaceProvider(overlayRendering -> {
            Log.d("VisionUnityPlugin", "setSurfaceProvider: ");
            // Views are created and looked up on the main thread, so the work is posted there and
            // the provider returns at once.
            mHandler.post(()->{
                Trace.beginSection("getSurface: " + overlayRendering);
                Log.d("VisionUnityPlugin", "getSurface: " + overlayRendering);

                SurfaceView sufaceView = null;
                try {
                    if (overlayRendering) {
                        sufaceView = new SurfaceView(context);
                        mUnityPlayer.addViewToPlayer(sufaceView, false);
                    } else {
                        // If the first child isn't a SurfaceView, the cast throws, the catch below
                        // logs it, and sufaceView stays null.
                        sufaceView = (SurfaceView) mUnityPlayer.getChildAt(0);
                    }

                } catch (Exception e) {
                    Log.e("VisionUnityPlugin", "GetRenderWindow: " + e );
                }
                if (sufaceView == null) {
                    // Ends the trace section on the early return, so beginSection is paired on
                    // both paths.
                    Trace.endSection();
                    return;
                }
                sufaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(@NonNull SurfaceHolder holder) {
                        Log.d("VisionUnityPlugin", "GetRenderWindow: surface: create" + holder.getSurface());
                        // Runs each time the holder creates a surface, so a recreated surface also
                        // reaches native code.
                        setSurface(holder.getSurface());
                    }

                    @Override
                    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

                    }
                });

                // If the surface already exists, pass it on immediately.
                final Surface surface = sufaceView.getHolder().getSurface();
                if (surface.isValid()) {
                    Log.d("VisionUnityPlugin", "GetRenderWindow: surface valid");
                    setSurface(surface);
                }
                Trace.endSection();
            });

            return null;
        });
    }
}
