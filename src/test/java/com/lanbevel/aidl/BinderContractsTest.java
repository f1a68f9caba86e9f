package com.lanbevel.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanbevel.aidl.listener.IDofDataListener;
import com.lanbevel.aidl.listener.IUSBConnectListener;
import com.lanbevel.stub.dofservice.DofService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call goes through a proxy, marshalled into a Parcel, to the stub, as between two
 * processes.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderContractsTest {

    /** A binder of another process: no local interface, only transactions. */
    private static IBinder remote(IBinder local) {
        // An anonymous Binder has no attached interface, so Stub.asInterface cannot return the
        // stub itself and builds a proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Forwarding reruns the stub's onTransact on the marshalled data, so a field that
                // is written or read wrongly in the Parcel shows up as a wrong value.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    private final DofService service = new DofService();

    @Test
    public void configurationReachesTheStubWithItsPackageName() throws RemoteException {
        List<Object> received = new ArrayList<>();
        IServiceConfiguration proxy = IServiceConfiguration.Stub.asInterface(remote(
                new IServiceConfiguration.Stub() {
                    @Override
                    public void updateCongifure(String packageName, ServiceConfiguration configuration) {
                        received.add(packageName);
                        // Stores the configuration as text, or as null, so all three calls can be
                        // compared in the order they arrived.
                        received.add(configuration == null ? null : configuration.toString());
                    }
                }));
        ServiceConfiguration configuration = new ServiceConfiguration.ConfigurationBuilder()
                .setAndroid3Dof(true).setGlass3Dof(false).setGlass6Dof(true).setGlassGesture(false)
                .setHandController3Dof(true).setHandController6Dof(false).setImageTracker(true)
                .setSensorMonitor(false).set3DObjTracker(true).create();

        // Only glass 6DoF is set, to show that builder flags left unset arrive as false.
        ServiceConfiguration partial = new ServiceConfiguration.ConfigurationBuilder()
                .setGlass6Dof(true).create();

        proxy.updateCongifure("com.example.app", configuration);
        // A null configuration must cross the Parcel as null, not as a default object.
        proxy.updateCongifure("com.example.other", null);
        proxy.updateCongifure("com.example.partial", partial);

        // The first three entries are the package, the full configuration's text and the second
        // package; index 3 is that second call's null.
        assertEquals(List.of("com.example.app", configuration.toString(), "com.example.other"),
                received.subList(0, 3));
        assertNull(received.get(3));
        // Index 5 is the partial configuration, after its package at index 4; every flag but
        // glass_6dof is false.
        assertEquals("ServiceConfiguration{android_3dof=false, glass_3dof=false, glass_6dof=true,"
                + " glass_gesture=false, handcontroller_3dof=false, handcontroller_6dof=false,"
                + " image_tracker=false, sensor_monitor=false, three_dimension_obj_tracker=false}",
                received.get(5));
        // With only glass 6DoF set, isGlassDofEnable already reports true.
        assertTrue(partial.isGlassDofEnable());
    }

    @Test
    public void glassServiceProxyBringsBackPoseAndDeviceInfo() throws RemoteException {
        PoseInfo pose = new PoseInfo();
        pose.setPose(new float[]{1f, 2f, 3f, 4f, 5f, 6f, 7f});
        pose.setTimestampNS(123456789L);
        service.poses.put(4, pose);
        service.deviceNum = 2;
        IGlassService glass = IGlassService.Stub.asInterface(remote(service.queryBinder(2)));

        PoseInfo got = glass.getPose(4);
        assertArrayEquals(pose.getPose(), got.getPose(), 0f);
        assertEquals(123456789L, got.getTimestampNS());
        // No pose is stored under 3, so the proxy must bring back null.
        assertNull(glass.getPose(3));
        // The 2 comes back through DeviceInfo's one-int Parcel form.
        assertEquals(2, glass.getDeviceInfo().getDeviceNum());
    }

    @Test
    public void listenerRegisteredThroughTheProxyCanBeCalledBack() throws RemoteException {
        // Code 1 gives the listener manager binder.
        IListenerManager manager = IListenerManager.Stub.asInterface(remote(service.queryBinder(1)));
        List<String> heard = new ArrayList<>();
        IUSBConnectListener.Stub usb = new IUSBConnectListener.Stub() {
            @Override
            public void onUsbDeviceConnect(int deviceId, boolean status) {
                heard.add("connect " + deviceId + " " + status);
            }

            @Override
            public void onUsbDeviceDisconnect(int deviceId, int status) {
                heard.add("disconnect " + deviceId + " " + status);
            }
        };
        IDofDataListener.Stub dof = new IDofDataListener.Stub() {
            @Override
            public void onDofPoseData(int type, float[] pose, long timestamp) {
                heard.add("pose " + type + " " + pose[0] + " " + timestamp);
            }
        };

        manager.registerUSBConnectListener("com.example.app", usb);
        manager.registerDofDataListener("com.example.app", dof);
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceConnect(3, true));
        service.send(IDofDataListener.class, l -> l.onDofPoseData(4, new float[]{0.5f}, 99L));
        manager.unregisterUSBConnctListener("com.example.app", usb);
        // This disconnect comes after the unregister and must not arrive, so heard keeps only the
        // two earlier entries.
        service.send(IUSBConnectListener.class, l -> l.onUsbDeviceDisconnect(0x1234, 5));

        assertEquals(List.of("connect 3 true", "pose 4 0.5 99"), heard);
        // The DOF listener is still held for the package, and its binder is the very stub
        // registered through the proxy.
        assertSame(dof, service.listenersOf("com.example.app").get(0).asBinder());
    }

    @Test
    public void binderPoolProxyHandsBackTheBinderForACode() throws RemoteException {
        // Wraps the service itself, so DofService has to answer as the binder pool stub.
        IBinderPool pool = IBinderPool.Stub.asInterface(remote(service));

        // The proxy returns the same binder object that queryBinder gives locally; code 7 has no
        // binder, so it returns null.
        assertSame(service.queryBinder(1), pool.queryBinder(1));
        assertNull(pool.queryBinder(7));
    }
}
