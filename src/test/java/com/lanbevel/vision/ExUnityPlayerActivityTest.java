/*
 * Drives ExUnityPlayerActivity under Robolectric and checks two things: what reaches the
 * UnityPlayer it places first in the content view, and what the NativeRenderer stub records. Each
 * test starts from Hosts.startProcess and builds the activity. It then either feeds the activity
 * lifecycle and input calls, or has the renderer request a surface and reads the last setSurface
 * argument. A surface is only delivered once the player's SurfaceView has a valid window surface,
 * and that happens after the view is attached and the main looper turns. So the tests differ in
 * how far they drive the lifecycle before idling.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevel.host.Hosts;
import com.lanbevel.stub.renderer.NativeRenderer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The Unity host activity and the render surface it hands to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExUnityPlayerActivityTest {

    /**
     * Runs before every test, so each test begins from a freshly started process set up by Hosts.
     */
    @Before
    public void startProcess() throws Exception {
        Hosts.startProcess();
    }

    /**
     * The player is taken to be child 0 of android.R.id.content; the cast fails if the activity
     * ever puts something else there first.
     */
    private static UnityPlayer playerOf(ActivityController<ExUnityPlayerActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return (UnityPlayer) content.getChildAt(0);
    }

    /**
     * Null if the renderer has never been handed a surface; otherwise the first argument of the
     * latest setSurface call, so after repeated deliveries only the newest is compared.
     */
    private static Object lastSurfaceSet() {
        NativeRenderer.Call call = NativeRenderer.last("setSurface");
        return call == null ? null : call.args[0];
    }

    /**
     * The request itself must return null because the surface is passed later; idling the main
     * looper runs whatever the request queued, along with any pending surface creation.
     */
    private static void rendererAsksForSurface(boolean overlay) {
        assertNull(NativeRenderer.requestSurface(overlay));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheFocusedPlayerAndInitsThePlugin() {
        ActivityController<ExUnityPlayerActivity> controller =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).setup();

        // setup() ran create through visible, so the player must already hold focus.
        assertTrue(playerOf(controller).hasFocus());
        // The first log entry under the Version tag is the build banner; it is passed as the
        // message so a failure prints it.
        String banner = ShadowLog.getLogsForTag("Version").get(0).msg;
        assertTrue(banner, banner.contains("[version_name]: 0.1\n[version_code]: 1\n"));
        for (int id : new int[]{R.string.build_time, R.string.build_host, R.string.build_revision}) {
            assertTrue(banner.contains(controller.get().getString(id)));
        }
        // Any leftover BUILD_ text means a build string was not substituted.
        assertFalse("build strings filled by the build", banner.contains("BUILD_"));
        // Launch must hand the renderer a surface provider before any surface is asked for.
        assertNotNull(NativeRenderer.last("setSurfaceProvider"));
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        ActivityController<ExUnityPlayerActivity> controller =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).setup();
        ExUnityPlayerActivity activity = controller.get();
        UnityPlayer player = playerOf(controller);
        // Drops whatever the player heard during setup, so the expected list starts at the pause
        // below.
        player.received.clear();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        // This constructor makes an ACTION_MULTIPLE event carrying characters, a third key path
        // beside down and up.
        KeyEvent multiple = new KeyEvent(0, "xr", 0, 0);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1f, 1f, 0);
        // A joystick source makes this a generic motion event rather than a pointer event.
        motion.setSource(InputDevice.SOURCE_JOYSTICK);

        controller.pause().resume();
        activity.onLowMemory();
        // Three memory calls yield only two lowMemory entries below, so not every trim level is
        // passed on to the player.
        activity.onTrimMemory(10);
        activity.onTrimMemory(15);
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Making the width exceed the height keeps the configuration consistent with landscape.
        rotated.screenWidthDp = rotated.screenHeightDp + 1;
        controller.configurationChange(rotated);
        // The activity handles the change itself: neither it nor the player is recreated.
        assertSame(activity, controller.get());
        assertSame(player, playerOf(controller));
        activity.onWindowFocusChanged(false);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        activity.dispatchKeyEvent(multiple);
        activity.dispatchTouchEvent(touch);
        activity.dispatchGenericMotionEvent(motion);
        // Pause and stop both appear as "pause" in the expected list, followed by a single
        // destroy.
        controller.pause().stop().destroy();

        assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged:false", down, up, multiple, touch, motion, "pause", "pause",
                "destroy"), player.received);
    }

    @Test
    public void playerSurfaceReachesNativeAtOnceWhenValid() {
        ActivityController<ExUnityPlayerActivity> controller =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).setup();
        SurfaceView playerView = (SurfaceView) playerOf(controller).getChildAt(0);

        // After setup the view is attached and its surface was created on an earlier looper turn,
        // so the request is answered at once with that surface.
        rendererAsksForSurface(false);

        assertTrue(playerView.getHolder().getSurface().isValid());
        assertEquals(playerView.getHolder().getSurface(), lastSurfaceSet());
    }

    @Test
    public void playerSurfaceReachesNativeOnceCreated() {
        ActivityController<ExUnityPlayerActivity> controller =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).create();
        SurfaceView playerView = (SurfaceView) playerOf(controller).getChildAt(0);

        rendererAsksForSurface(false);
        // An invalid surface is not sent; the request has to wait.
        assertNull(lastSurfaceSet());
        controller.start().resume().visible();
        // Attachment posted the surface creation; running it fires surfaceCreated, and the waiting
        // request is then answered.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(playerView.getHolder().getSurface(), lastSurfaceSet());
    }

    @Test
    public void overlayRenderingAddsItsOwnSurfaceView() {
        UnityPlayer player = playerOf(Robolectric.buildActivity(ExUnityPlayerActivity.class).setup());

        // Overlay mode makes the player add a second SurfaceView, whose surface is created by a
        // task posted when it attaches.
        rendererAsksForSurface(true);
        shadowOf(Looper.getMainLooper()).idle();

        // Child 0 is the player's own view and child 1 the overlay view, whose surface is the one
        // delivered.
        assertEquals(2, player.getChildCount());
        assertEquals(((SurfaceView) player.getChildAt(1)).getHolder().getSurface(), lastSurfaceSet());
    }

    @Test
    public void firstChildThatIsNoSurfaceViewPassesNothing() {
        ActivityController<ExUnityPlayerActivity> controller =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).setup();
        UnityPlayer player = playerOf(controller);
        // Putting a plain View at index 0 makes the SurfaceView cast fail.
        player.removeViewAt(0);
        player.addView(new View(controller.get()), 0);

        rendererAsksForSurface(false);

        // The cast failure is caught and logged under VisionUnityPlugin; no surface reaches the
        // renderer.
        assertNull(lastSurfaceSet());
        assertTrue(ShadowLog.getLogsForTag("VisionUnityPlugin").stream()
                .anyMatch(log -> log.msg.startsWith("GetRenderWindow: java.lang.ClassCastException")));
    }
}
