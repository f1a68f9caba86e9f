/*
 * Checks that Texture2D keeps the handle reported by nativeCreateTexture2D and passes it back to
 * update and destroy. Also checks that createSurface keeps a redraw cycle going on the main
 * looper.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.renderscript.Matrix4f;

import com.lanbevel.host.Hosts;
import com.lanbevel.stub.renderer.NativeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A native texture through its Java handle.
 */
@RunWith(RobolectricTestRunner.class)
public class Texture2DTest {

    @Test
    public void handleFromNativeIsPassedBackOnEveryCall() throws Exception {
        Hosts.startProcess();
        Texture2D texture = new Texture2D(256, 128);
        NativeRenderer.Call created = NativeRenderer.last("nativeCreateTexture2D");
        // The stub reports the native handle as the third argument of the create call.
        long handle = (long) created.args[2];
        Matrix4f matrix = new Matrix4f();
        matrix.scale(2f, 2f, 1f);

        int textureId = texture.getTextureId();
        assertNotEquals(0, textureId);
        // The plain and OES texture ids must differ.
        assertNotEquals(textureId, texture.getTextureOESId());
        texture.update(matrix);
        texture.destory();

        assertEquals(handle, NativeRenderer.last("nativeUpdateTexture2D").args[0]);
        // The update sends the matrix as its float array, compared exactly.
        assertArrayEquals(matrix.getArray(), (float[]) NativeRenderer.last("nativeUpdateTexture2D").args[1], 0f);
        assertEquals(handle, NativeRenderer.last("nativeDestroyTexture2D").args[0]);
    }

    @Test
    public void createSurfaceDrawsAndRedrawsOnEachFrame() throws Exception {
        Hosts.startProcess();
        // A fresh texture's id is all createSurface needs; it queues the first frame on the main
        // looper.
        Texture2D.createSurface(new Texture2D(500, 500).getTextureId());

        // each frame's redraw posts the next frame, as on a device
        for (int frame = 0; frame < 3; frame++) {
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
