package com.lanbevel.host;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Android's part that Robolectric leaves out: a SurfaceView's window surface. It has none until
 * the view is attached; then, at the next main-looper turn as at a traversal, it is created and
 * the holder's callbacks are told.
 */
@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {
    private final WindowHolder holder = new WindowHolder();

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(holder::create);
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static class WindowHolder extends FakeSurfaceHolder {
        private Surface surface = new Surface();

        WindowHolder() {
            surface.release();
        }

        void create() {
            surface = new Surface(new SurfaceTexture(0));
            for (Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
