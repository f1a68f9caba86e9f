package com.lanbevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanbevel.aidl.PoseInfo;
import com.lanbevel.aidl.listener.IDofDataListener;
import com.lanbevel.aidl.listener.IServerMsgListener;
import com.lanbevel.host.Hosts;
import com.lanbevel.stub.dofservice.DofService;
import com.lanbevel.stub.renderer.NativeRenderer;
import com.lanbevel.vision.ExUnityPlayerActivity;
import com.lanbevel.vision.NativeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Not a test: the hosts' part of a run, started by the README's command
 * {@code mvn -B test -Dtest=VisionExample}. Robolectric is Android, the stand-ins in stubs/ are
 * Unity's player, the renderer and the glasses' service app; this plays the rest and prints what
 * came back.
 */
@RunWith(RobolectricTestRunner.class)
public class VisionExample {

    private static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        print("== Android starts the app, with the glasses' service app installed ==");
        Application app = Hosts.startProcess();
        DofService service = Hosts.installService(app);
        ExUnityPlayerActivity activity =
                Robolectric.buildActivity(ExUnityPlayerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        print("content view: " + content.getChildAt(0).getClass().getSimpleName()
                + ", focused: " + content.getChildAt(0).hasFocus());
        print("renderer was handed: " + NativeRenderer.calls("setSurfaceProvider"));

        print("== The renderer asks for its surface ==");
        NativeRenderer.requestSurface(false);
        // Runs the main looper so that whatever requestSurface posted runs before the recorded
        // calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        print("renderer was handed: " + NativeRenderer.calls("setSurface"));

        print("== Unity calls NativeAPI ==");
        NativeAPI api = NativeAPI.getInstance();
        api.initDofClient();
        // The connection arrives asynchronously, so the main looper runs until the renderer has
        // been told of it.
        Hosts.idleUntil(() -> NativeRenderer.last("nativeNotifyServerConnected") != null);
        print("initDofClient: the service holds " + service.listenersOf(app.getPackageName()).size()
                + " listeners of " + app.getPackageName() + "; renderer was handed: "
                + NativeRenderer.calls("nativeNotifyServerConnected"));
        // Eight flags given by position; the service's record for the package shows how they map
        // onto its configuration.
        boolean[] dofConfig = {false, false, true, false, false, true, false, false};
        api.configDofMode(dofConfig);
        print("configDofMode(" + Arrays.toString(dofConfig) + "): the service holds "
                + service.configurations.get(app.getPackageName()));
        PoseInfo sixDof = new PoseInfo();
        sixDof.setPose(new float[]{0.1f, 1.6f, -0.2f, 0f, 0f, 0f, 1f});
        // The pose is stored under key 4, the same key the binder test reads with getPose, and
        // NativeAPI.getPose prints what it gets for it.
        service.poses.put(4, sixDof);
        print("getPose() with the service's 6DoF pose " + Arrays.toString(sixDof.getPose()) + ": "
                + Arrays.toString(api.getPose()));
        print("setGlassVolume(6): " + api.setGlassVolume(6) + ", getGlassVolume(): "
                + api.getGlassVolume());
        service.eventResult = 3;
        print("sendEventToServer(\"recenter\") with the service answering 3: "
                + api.sendEventToServer("recenter") + "; the service holds " + service.events);

        print("== The glasses send a pose and a server message ==");
        float[] headPose = {0.2f, 1.5f, 0f, 0f, 0.7071f, 0f, 0.7071f};
        // Pushed from the service side through the registered listeners, the way the glasses would
        // send it.
        service.send(IDofDataListener.class, l -> l.onDofPoseData(4, headPose, 123456789L));
        service.send(IServerMsgListener.class, l -> l.onServerMsg("calibration done"));
        // Reads both recorded renderer calls to show that the pose and the message reached the
        // native side.
        print("renderer was handed: " + NativeRenderer.calls("nativeSetDofPoseData", "nativeSetServerMsg"));
    }
}
