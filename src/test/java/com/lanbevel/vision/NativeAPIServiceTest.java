/*
 * Exercises NativeAPI and AllDofClient against DofService, a service that Hosts installs into the
 * Robolectric app. It checks what gets bound and registered and what NativeRenderer receives.
 * connect installs the service, calls initDofClient and polls until ten listeners are registered
 * for this package and the renderer has heard nativeNotifyServerConnected; most tests start there.
 * Service callbacks are then pushed with service.send, and the resulting native calls are read
 * back as strings. Other tests cover the fallbacks when the service app is missing or refuses the
 * bind, the rebind 3000 ms after a disconnect, and unInit followed by a new init.
 */
package com.lanbevel.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.lanbevel.aidl.PoseInfo;
import com.lanbevel.aidl.ServiceConfiguration;
import com.lanbevel.aidl.listener.IDistanceSensorListener;
import com.lanbevel.aidl.listener.IDofDataListener;
import com.lanbevel.aidl.listener.IFirmwareUpdateListener;
import com.lanbevel.aidl.listener.IGestureTrackListener;
import com.lanbevel.aidl.listener.IHandControllerDataListener;
import com.lanbevel.aidl.listener.IImageTrackerPoseListener;
import com.lanbevel.aidl.listener.IImuDataListener;
import com.lanbevel.aidl.listener.IKeyEventListener;
import com.lanbevel.aidl.listener.IServerMsgListener;
import com.lanbevel.aidl.listener.IUSBConnectListener;
import com.lanbevel.clientsdk.AllDofClient;
import com.lanbevel.clientsdk.listener.ImuDataListener;
import com.lanbevel.clientsdk.listener.KeyEventListener;
import com.lanbevel.host.Hosts;
import com.lanbevel.stub.dofservice.DofService;
import com.lanbevel.stub.renderer.NativeRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * NativeAPI, as Unity calls it, with the glasses' service stand-in installed.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAPIServiceTest {
    private Application app;
    private DofService service;
    private NativeAPI api;

    @Before
    public void startProcess() throws Exception {
        app = Hosts.startProcess();
        api = NativeAPI.getInstance();
    }

    /**
     * Counts the listeners the service holds for this app's package; ten is the full set after a
     * connect.
     */
    private int registered() {
        return service.listenersOf(app.getPackageName()).size();
    }

    /**
     * Binding and registration finish off the calling thread, so idleUntil keeps turning the
     * looper until both conditions hold.
     */
    private void connect() throws InterruptedException {
        service = Hosts.installService(app);
        api.initDofClient();
        assertTrue(Hosts.idleUntil(() -> registered() == 10
                && NativeRenderer.last("nativeNotifyServerConnected") != null));
    }

    /**
     * Turns the recorded calls to any of the given names into one string, in the order they were
     * recorded, so several kinds of call can be checked for order together.
     */
    private static String sent(String... names) {
        return NativeRenderer.calls(names).toString();
    }

    /**
     * Builds a four-float pose whose first value tells poses apart, with the given timestamp.
     */
    private static PoseInfo pose(float first, long timestamp) {
        PoseInfo pose = new PoseInfo();
        pose.setPose(new float[]{first, 0f, 0f, 1f});
        pose.setTimestampNS(timestamp);
        return pose;
    }

    @Test
    public void initRegistersListenersPushesConfigurationAndTellsTheRenderer() throws Exception {
        connect();

        // The configuration pushed on connect has every mode off; the two are compared as strings.
        assertEquals(new ServiceConfiguration.ConfigurationBuilder()
                .setAndroid3Dof(false).setGlass3Dof(false).setGlass6Dof(false)
                .setGlassGesture(false).setHandController3Dof(false).setHandController6Dof(false)
                .setImageTracker(false).setSensorMonitor(false).set3DObjTracker(false).create()
                .toString(), service.configurations.get(app.getPackageName()).toString());
        assertEquals(1, NativeRenderer.calls("nativeNotifyServerConnected").size());
    }

    @Test
    public void serviceAppMissingShowsToastAndGettersFallBack() throws Exception {
        // No installService here, so the service app is absent.
        api.initDofClient();
        assertTrue(Hosts.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));

        assertEquals("Not Install XR-Service Yeah!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // With no service each getter returns its fallback: -1 for volume, display mode, backlight
        // and the event send, 0 devices, and rendering way 1.
        assertEquals(List.of(-1, -1, -1, 0, 1, -1), List.of(api.getGlassVolume(),
                api.getGlassDisplayMode(), api.getDisplayBacklight(), api.getDeviceNums(),
                api.getRenderingWay(), api.sendEventToServer("recenter")));
        // The serial and the firmware version fall back to fixed strings.
        assertEquals(List.of("00-0000", "unKnown"), List.of(api.getGlassSN(), api.getFirmwareVersion(1)));
    }

    @Test
    public void serviceRefusingTheBindLeavesUnInitFree() throws Exception {
        Hosts.installService(app);
        // bindService for this action now returns false, which the BinderPool log reports.
        shadowOf(app).declareActionUnbindable(DofService.ACTION);
        api.initDofClient();
        assertTrue(Hosts.idleUntil(() -> ShadowLog.getLogsForTag("BinderPool").stream()
                .anyMatch(log -> log.msg.endsWith("result = false"))));

        // unInit runs on its own thread, so a hang shows up as a thread still alive after 5 s
        // instead of blocking the test.
        Thread unInit = new Thread(api::unInitDofClient);
        unInit.start();
        unInit.join(5000);

        assertFalse(unInit.isAlive());
    }

    @Test
    public void disconnectRebindsAfter3000msAndRegistersAgain() throws Exception {
        connect();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Clearing the service's listeners makes any new registration show as a count above zero.
        service.listeners.clear();

        connection.onServiceDisconnected(new ComponentName(DofService.PACKAGE_NAME, "AllDofService"));
        // 2900 ms of looper time stops just short of the 3000 ms rebind delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Real time for background work, so that an early rebind would already have registered
        // listeners.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is registered before the delay has passed.
        assertEquals(0, registered());
        // The last 100 ms reach 3000 ms and release the rebind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(Hosts.idleUntil(() -> registered() == 10));
        // The second connection notifies the renderer a second time.
        assertEquals(2, NativeRenderer.calls("nativeNotifyServerConnected").size());
    }

    @Test
    public void unInitUnregistersAndInitRegistersAgain() throws Exception {
        connect();

        api.unInitDofClient();
        // unInit unregisters every listener and unbinds before it returns.
        assertEquals(0, registered());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        api.initDofClient();

        assertTrue(Hosts.idleUntil(() -> registered() == 10));
        // A message reaching the renderer proves the new registration is live.
        service.send(IServerMsgListener.class, l -> l.onServerMsg("back"));
        assertEquals("[nativeSetServerMsg[back]]", sent("nativeSetServerMsg"));
    }

    @Test
    public void configDofModeSendsTheMergedConfiguration() throws Exception {
        // Before any connection there is no client to configure, so the call throws.
        assertThrows(IllegalStateException.class, () -> api.configDofMode(new boolean[8]));
        connect();
        // The mode array must have exactly eight entries.
        assertThrows(IllegalArgumentException.class, () -> api.configDofMode(new boolean[7]));

        // The sensor monitor is switched on outside configDofMode, to show that the merge keeps
        // it.
        AllDofClient.getInstance().updateServiceConfiguration(
                new ServiceConfiguration.ConfigurationBuilder().setSensorMonitor(true).create());

        // The eight values are written onto the current configuration; the expected string shows
        // where each lands and that sensor_monitor stays true.
        api.configDofMode(new boolean[]{true, false, true, false, true, false, true, false});

        assertEquals("ServiceConfiguration{android_3dof=true, glass_3dof=false, glass_6dof=true,"
                + " glass_gesture=false, handcontroller_3dof=false, handcontroller_6dof=true,"
                + " image_tracker=true, sensor_monitor=true, three_dimension_obj_tracker=false}",
                service.configurations.get(app.getPackageName()).toString());
    }

    @Test
    public void poseFollowsTheGlassDofMode() throws Exception {
        connect();
        // Poses stored under 4 and 3, with first values 6 and 3, make the chosen mode readable
        // from the result.
        service.poses.put(4, pose(6f, 40L));
        service.poses.put(3, pose(3f, 30L));

        // With positions 1 and 2 set, the pose stored under 4 is read, for getPose and the
        // predicted pose alike.
        api.configDofMode(new boolean[]{false, true, true, false, false, false, false, false});
        assertArrayEquals(new float[]{6f, 0f, 0f, 1f}, api.getPose(), 0f);
        assertArrayEquals(new float[]{6f, 0f, 0f, 1f}, api.getPredictPose(5000L), 0f);
        // A predicted pose carries the requested time as its timestamp.
        assertEquals(5000L, AllDofClient.getInstance().getPredictPose(4, 5000L).getTimestampNS());
        // Position 1 alone selects the pose stored under 3.
        api.configDofMode(new boolean[]{false, true, false, false, false, false, false, false});
        assertArrayEquals(new float[]{3f, 0f, 0f, 1f}, api.getPose(), 0f);
        assertArrayEquals(new float[]{3f, 0f, 0f, 1f}, api.getPredictPose(5000L), 0f);
        // With no glass position set, both calls return 14 zeros.
        api.configDofMode(new boolean[8]);
        assertArrayEquals(new float[14], api.getPose(), 0f);
        assertArrayEquals(new float[14], api.getPredictPose(5000L), 0f);
    }

    @Test
    public void glassControlsAndInfo() throws Exception {
        connect();
        AllDofClient client = AllDofClient.getInstance();
        // An empty serial and a negative rendering way exercise the getters' fallbacks.
        service.serial = "";
        service.renderingWay = -3;
        service.deviceNum = 2;
        service.firmwareVersions.put(1, "G1.0.3");
        service.firmwareVersions.put(2, "C2.1");
        service.wearGlass = true;
        service.calibJson = "{\"fx\":1}";

        // Each setter returns the value it set.
        assertEquals(List.of(7, 1, 90), List.of(api.setGlassVolume(7), api.setGlassDisplayMode(1),
                api.setDisplayBacklight(90)));
        // The getters read back the values just set and the device count, and report rendering way
        // -3 as 0.
        assertEquals(List.of(7, 1, 90, 2, 0), List.of(api.getGlassVolume(), api.getGlassDisplayMode(),
                api.getDisplayBacklight(), api.getDeviceNums(), api.getRenderingWay()));
        // The empty serial reads as the fallback; firmware versions are looked up by index.
        assertEquals(List.of("00-0000", "G1.0.3", "C2.1"),
                List.of(api.getGlassSN(), api.getFirmwareVersion(1), api.getFirmwareVersion(2)));
        // Once real values are set, they pass through unchanged.
        service.serial = "LB-0042";
        service.renderingWay = 1;
        assertEquals("LB-0042", api.getGlassSN());
        assertEquals(1, api.getRenderingWay());
        assertTrue(client.isWearGlass());
        assertEquals("{\"fx\":1}", client.getCalibJsonParams());
    }

    @Test
    public void eventsAndRegisterRequestsReachTheService() throws Exception {
        // Without a connection the event is not sent and -1 comes back.
        assertEquals(-1, api.sendEventToServer("recenter"));
        connect();
        // Whatever the service returns for an event is passed through.
        service.eventResult = 5;

        assertEquals(5, api.sendEventToServer("recenter"));
        api.notifyRegisterGlassDofCallback();
        api.notifyRegisterGesuteInfoCallback();
        api.notifyRegisterImageTrackerPoseCallback();

        assertEquals(List.of("recenter"), service.events);
        assertEquals(List.of("notifyRegisterGlassCallback", "notifyRegisterGestureInfoCallback",
                "notifyRegisterImageTrackerPoseCallback"), service.registerRequests);
    }

    @Test
    public void serviceEventsReachTheRenderer() throws Exception {
        connect();
        float[] pose = {0.5f, 1f};
        service.send(IDofDataListener.class, l -> l.onDofPoseData(4, pose, 77L));
        service.send(IHandControllerDataListener.class, l -> {
            // A hand-controller pose reaches native as DoF pose data with mode 1, after the glass
            // pose with its own mode 4.
            l.onDofPoseData(pose, 78L);
            l.onKeyEventCallback(96, 1);
            l.onTouchEventCallback(0.25f, 0.75f, 2);
        });
        service.send(IGestureTrackListener.class, l -> l.onGestureCapture("{\"gesture\":3}"));
        service.send(IImageTrackerPoseListener.class, l -> l.onImageTrackerPose("{\"id\":9}"));
        service.send(IServerMsgListener.class, l -> {
            // An empty server message is dropped; only the non-empty one reaches native.
            l.onServerMsg("");
            l.onServerMsg("calibrated");
        });
        service.send(IFirmwareUpdateListener.class, l -> {
            l.onUpdateProgress(0.5f);
            l.onUpdateState(2);
        });

        assertEquals("[nativeSetDofPoseData[4, [0.5, 1.0], 77], nativeSetDofPoseData[1, [0.5, 1.0], 78]]",
                sent("nativeSetDofPoseData"));
        assertEquals("[nativeSetControllerKeyCodeEvent[96, 1], nativeSetControllerTouchEvent[0.25, 0.75, 2]]",
                sent("nativeSetControllerKeyCodeEvent", "nativeSetControllerTouchEvent"));
        assertEquals("[nativeSetL3GestureJsonInfo[{\"gesture\":3}], nativeSetImageTrackerPoseInfo[{\"id\":9}]]",
                sent("nativeSetL3GestureJsonInfo", "nativeSetImageTrackerPoseInfo"));
        assertEquals("[nativeSetServerMsg[calibrated]]", sent("nativeSetServerMsg"));
        assertEquals("[nativeSetFirmwareProgress[0.5], nativeSetFirmwareState[2]]",
                sent("nativeSetFirmwareProgress", "nativeSetFirmwareState"));
    }

    @Test
    public void usbConnectSendsCalibrationThenDeviceInfo() throws Exception {
        connect();
        String[] usb = {"nativeSetCalibJsonParams", "nativeSetDeviceInfo", "nativeOnGlassDisconnected"};

        // With an empty calibration string, native is given null.
        service.calibJson = "";
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceConnect(2, true));
        service.calibJson = "{\"fx\":1}";
        // A connect whose flag is false sends neither calibration nor device info.
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceConnect(3, false));
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceConnect(4, true));
        // The disconnect reaches native as a call with no arguments.
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceDisconnect(0x2b89, 0x0001));

        assertEquals("[nativeSetCalibJsonParams[null], nativeSetDeviceInfo[2], "
                + "nativeSetCalibJsonParams[{\"fx\":1}], nativeSetDeviceInfo[4], "
                + "nativeOnGlassDisconnected[]]", sent(usb));
    }

    @Test
    public void sdkUsersListenersAreFannedOutUntilRemoved() throws Exception {
        connect();
        AllDofClient client = AllDofClient.getInstance();
        List<Object> heard = new ArrayList<>();
        // The IMU listener hears only the first sample, because it is removed before the second.
        ImuDataListener imu = (data, timestamp) -> heard.add(timestamp);
        client.registerImuDataListener(imu);
        client.registerDistanceSensorListener(heard::add);

        service.send(IImuDataListener.class, l -> l.onImuData(new float[]{1f}, 10L));
        client.unregisterImuDataListener(imu);
        service.send(IImuDataListener.class, l -> l.onImuData(new float[]{1f}, 11L));
        service.send(IDistanceSensorListener.class, l -> l.onDistanceSensor(35));
        for (int i = 0; i < 2; i++) {
            // Each key listener removes itself while being called. Both still hear 96 and neither
            // hears 97, so a removal during delivery neither skips the other listener nor fails.
            client.registerKeyEventListener(new KeyEventListener() {
                @Override
                public void onKeyEvent(int code) {
                    heard.add("key " + code);
                    client.unregisterKeyEventListener(this);
                }
            });
        }
        service.send(IKeyEventListener.class, l -> l.onKeyEvent(96));
        service.send(IKeyEventListener.class, l -> l.onKeyEvent(97));

        assertEquals(List.of(10L, 35, "key 96", "key 96"), heard);
    }
}
