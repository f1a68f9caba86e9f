/*
 * Drives the Vision singleton under Robolectric, with the native renderer replaced by
 * NativeRenderer's shadows, and checks two things: which native calls were recorded with which
 * arguments, and in what order the surface callbacks arrived. The callback appends one word per
 * call to events. waitFor then lets Hosts idle until that list equals the expected one exactly.
 * Hosts.startProcess runs before each test.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.renderscript.Matrix4f;
import android.view.Surface;

import com.lanbevel.host.Hosts;
import com.lanbevel.stub.renderer.NativeRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The render pipeline, as the renderer and the app drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionTest {
    /**
     * Compared as a whole by waitFor, so the count and order of callbacks both matter; tests clear
     * it when they only want what follows a point.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Surface handed to the most recent callback; the first test builds a producer Surface on it
     * after "created".
     */
    private SurfaceTexture texture;

    /** Records each callback, marked when it did not come on the main thread. */
    private final Vision.SurfaceCallback callback = new Vision.SurfaceCallback() {
        private void add(String event, SurfaceTexture surface) {
            texture = surface;
            // The suffix makes any callback delivered off the main looper break the exact list
            // match.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
        }

        public void surfaceCreated(SurfaceTexture surface) { add("created", surface); }
        public void surfaceUpdated(SurfaceTexture surface) { add("updated", surface); }
        public void surfacePaused(SurfaceTexture surface) { add("paused", surface); }
        public void surfaceResumed(SurfaceTexture surface) { add("resumed", surface); }
        public void surfaceDestroyed(SurfaceTexture surface) { add("destroyed", surface); }
    };

    @Before
    public void startProcess() throws Exception {
        Hosts.startProcess();
    }

    private void waitFor(String... expected) throws InterruptedException {
        // Any extra, missing or reordered event fails the check; the message shows the list as it
        // stood.
        assertTrue(events.toString(), Hosts.idleUntil(() -> events.equals(List.of(expected))));
    }

    @Test
    public void surfaceLivesFromCreateThroughFramesToDestroy() throws Exception {
        Vision vision = Vision.getInstance();
        Matrix4f transform = new Matrix4f();
        transform.translate(1f, 2f, 3f);

        // The first surface of this test gets id 1, which destroySurface(1) later refers to.
        assertEquals(1, vision.createSurface(64, 32, transform, callback));
        waitFor("created", "resumed");
        NativeRenderer.Call created = NativeRenderer.last("nativeCreateTexture");
        // Width and height reach native in call order, 64 then 32; args[2] is the texture name the
        // shadow handed out.
        assertEquals(List.of(64, 32), List.of(created.args[0], created.args[1]));

        // Locking and posting an empty canvas puts a frame on the SurfaceTexture, which should
        // produce exactly one "updated".
        Surface producer = new Surface(texture);
        Canvas canvas = producer.lockCanvas(null);
        producer.unlockCanvasAndPost(canvas);
        waitFor("created", "resumed", "updated");
        NativeRenderer.Call frame = NativeRenderer.last("nativeTextureUpdated");
        // The frame must name the same texture that nativeCreateTexture returned.
        assertEquals(created.args[2], frame.args[0]);
        // The vertex matrix is the transform given at creation, compared element by element with
        // zero tolerance.
        assertArrayEquals(transform.getArray(), (float[]) frame.args[1], 0f);
        // The texture matrix is a 4x4 float matrix, so 16 values.
        assertEquals(16, ((float[]) frame.args[2]).length);

        // A second destroy of id 1 and a destroy of id 7, which was never created, add no
        // callbacks and no second nativeDestroyTexture.
        vision.destroySurface(1);
        vision.destroySurface(1);
        vision.destroySurface(7);
        waitFor("created", "resumed", "updated", "paused", "destroyed");
        assertEquals(1, NativeRenderer.calls("nativeDestroyTexture").size());
        assertEquals(created.args[2], NativeRenderer.last("nativeDestroyTexture").args[0]);
    }

    @Test
    public void renderCreatedAndDestroyedResumesAndPausesLiveSurfaces() throws Exception {
        Vision vision = Vision.getInstance();
        Surface window = new Surface(new SurfaceTexture(0));
        vision.init();
        vision.createSurface(8, 8, new Matrix4f(), callback);
        // The second surface gets id 2; only that one is destroyed below, so surface 1 stays live.
        assertEquals(2, vision.createSurface(8, 8, new Matrix4f(), callback));
        vision.destroySurface(2);
        waitFor("created", "resumed", "created", "resumed", "paused", "destroyed");
        events.clear();

        vision.createRender(window);
        // Creating the render resumes the one live surface, giving a single "resumed".
        waitFor("resumed");
        vision.updateRender(window);
        vision.destroyRender();
        vision.unInit();
        // Only the destroyRender pause shows; unInit adds no callback.
        waitFor("resumed", "paused");

        // nativeUnInit can land after the callbacks, so wait for it before counting calls.
        assertTrue(Hosts.idleUntil(() -> NativeRenderer.last("nativeUnInit") != null));
        assertEquals(1, NativeRenderer.calls("nativeInit").size());
        assertSame(window, NativeRenderer.last("nativeCreateRender").args[0]);
        assertSame(window, NativeRenderer.last("nativeUpdateRender").args[0]);
        assertEquals(1, NativeRenderer.calls("nativeDestroyRender").size());

        events.clear();
        // Surface 1 is resumed, a new surface is created and resumed, destroyRender pauses both,
        // and the last surface is created and resumed.
        vision.createRender(window);
        vision.createSurface(8, 8, new Matrix4f(), callback);
        vision.destroyRender();
        vision.createSurface(8, 8, new Matrix4f(), callback);
        // Polls for at most 500 × 10 ms = 5 s until the fourth nativeCreateTexture of this test
        // has been recorded.
        for (int i = 0; i < 500 && NativeRenderer.calls("nativeCreateTexture").size() < 4; i++) {
            Thread.sleep(10);
        }
        waitFor("resumed", "created", "resumed", "paused", "paused", "created", "resumed");
    }

    @Test
    public void settersAndTimeStampReachNative() {
        Vision vision = Vision.getInstance();
        float[] marker = {0.1f, 0.2f};

        long before = System.nanoTime() / 1000;
        long stamp = vision.getCurrentTimeStampUs();
        vision.setLeftGestureTrackInfo(0, 2, 1, 0.5f, 0.6f, 0.1f, 0.2f, marker);
        vision.setRightGestureTrackInfo(1, 3, 0, 0.4f, 0.3f, 0.2f, 0.1f, marker);
        vision.notifyPoseShareMemAddress(0x7f00L);

        // The stamp is in microseconds, nanoTime / 1000, and must fall between the two readings
        // taken around it.
        assertTrue(stamp >= before && stamp <= System.nanoTime() / 1000);
        // Call.toString uses deepToString, so the marker array prints inline, and floats print as
        // 0.5 rather than 0.5f.
        assertEquals("nativeSetLeftGestureTrackInfo[0, 2, 1, 0.5, 0.6, 0.1, 0.2, [0.1, 0.2]]",
                NativeRenderer.last("nativeSetLeftGestureTrackInfo").toString());
        assertEquals("nativeSetRightGestureTrackInfo[1, 3, 0, 0.4, 0.3, 0.2, 0.1, [0.1, 0.2]]",
                NativeRenderer.last("nativeSetRightGestureTrackInfo").toString());
        // The address reaches native unchanged as a boxed long.
        assertEquals(0x7f00L, NativeRenderer.last("nativeNotifyPoseShareMemAddress").args[0]);
    }
}
