/*
 * Wraps one texture object that lives in the native "vision" library and is held here only as a
 * long handle. The constructor creates it, update passes a 4x4 matrix to it as a float array, the
 * getters ask native code for its two texture ids, and destory releases it. A separate static
 * helper builds a 500x500 SurfaceTexture on a given texture id and paints it green once. After
 * that, on each frame-available callback, it paints the shared static Surface green again with a
 * blue square on top.
 */
package com.lanbevel.vision;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.renderscript.Matrix4f;
import android.view.Surface;

public class Texture2D {

    /**
     * Handle returned by nativeCreateTexture2D; every instance method passes it back to native
     * code unchanged.
     */
    private long mNativeTexture2D;
    /**
     * Shared by all createSurface calls. Each call replaces it, and the frame listener reads the
     * field when it runs, so it draws into the most recently created Surface.
     */
    private static Surface mSurface;

    static {
        System.loadLibrary("vision");
    }
    public Texture2D(int width, int height) {
        mNativeTexture2D = nativeCreateTexture2D(width, height);
    }

    public void destory() {
        nativeDestroyTexture2D(mNativeTexture2D);
    }

    public void update(Matrix4f texMatrix) {
        nativeUpdateTexture2D(mNativeTexture2D, texMatrix.getArray());
    }

    public int getTextureId() {
        return nativeGetTextureId(mNativeTexture2D);
    }


    public int getTextureOESId() {
        return nativeGetTextureOESId(mNativeTexture2D);
    }

    public static void createSurface(int textureId) {

        SurfaceTexture texture = new SurfaceTexture(textureId);
        // Fixed at 500x500 whatever the texture's size; the blue rectangle from 10 to 400 fits
        // inside it.
        texture.setDefaultBufferSize(500, 500);
        texture.setOnFrameAvailableListener(surfaceTexture -> {
            surfaceTexture.updateTexImage();

            Canvas canvas = mSurface.lockCanvas( null );
            canvas.drawColor(Color.GREEN);
            Paint paint = new Paint();

            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(20);
            canvas.drawRect(10,10,400,400,paint);

            mSurface.unlockCanvasAndPost(canvas);
        });
        mSurface = new Surface( texture );


        // The first green frame is posted as soon as the Surface exists, before any frame callback
        // has run.
        Canvas canvas = mSurface.lockCanvas( null );
        canvas.drawColor(Color.GREEN);

        mSurface.unlockCanvasAndPost(canvas);
    }

    private static native long nativeCreateTexture2D(int width, int height);
    private static native void nativeDestroyTexture2D(long nativeTexture);
    private static native void nativeUpdateTexture2D(long nativeTexture, float[] texMatrix);
    private static native int nativeGetTextureId(long nativeTexture);
    private static native int nativeGetTextureOESId(long nativeTexture);
}
