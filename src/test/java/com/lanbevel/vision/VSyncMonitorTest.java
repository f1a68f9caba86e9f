/*
 * Starts VSyncMonitor, waits in real time for onVSync calls on the NativeRenderer stub, and checks
 * that stopping it ends both the calls and the thread named VSync. The first start also sends one
 * scheduling broadcast carrying that thread's id and priority 80. A quick start, stop, start
 * sequence must still leave frames flowing.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanbevel.host.Hosts;
import com.lanbevel.stub.renderer.NativeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Frame times from the VSync thread to native.
 */
@RunWith(RobolectricTestRunner.class)
public class VSyncMonitorTest {

    /**
     * Finds the monitor thread by its name, or returns null once it has ended.
     */
    private static Thread vsyncThread() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("VSync")).findFirst().orElse(null);
    }

    @Test
    public void framesReachNativeUntilStopped() throws Exception {
        Application app = Hosts.startProcess();

        VSyncMonitor.initMonitor();
        // Polls for up to about 5 s until three frames have arrived.
        for (int i = 0; i < 500 && NativeRenderer.calls("onVSync").size() < 3; i++) {
            Thread.sleep(10);
        }
        Thread vsync = vsyncThread();
        VSyncMonitor.unInitMonitor();
        vsync.join(5000);
        int frames = NativeRenderer.calls("onVSync").size();
        // Leaves time for any stray frame to arrive; the count must not change.
        Thread.sleep(50);

        assertTrue(frames >= 3);
        assertEquals(frames, NativeRenderer.calls("onVSync").size());
        List<NativeRenderer.Call> calls = NativeRenderer.calls("onVSync");
        // Frame times must increase.
        assertTrue((long) calls.get(1).args[0] > (long) calls.get(0).args[0]);
        assertNull(vsyncThread());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only one broadcast so far, from the first start.
        assertEquals(1, sent.size());
        assertEquals("com.broadcasereceiver.action.DISPATCH", sent.get(0).getAction());
        assertEquals(80, sent.get(0).getIntExtra("sched_priority", 0));
        assertTrue(sent.get(0).getIntExtra("threadID", 0) > 0);

        // Starting, stopping and starting again right away must leave a running monitor.
        VSyncMonitor.initMonitor();
        VSyncMonitor.unInitMonitor();
        VSyncMonitor.initMonitor();
        for (int i = 0; i < 500 && NativeRenderer.calls("onVSync").size() < frames + 3; i++) {
            Thread.sleep(10);
        }
        VSyncMonitor.unInitMonitor();
        assertTrue(NativeRenderer.calls("onVSync").size() >= frames + 3);
    }
}
