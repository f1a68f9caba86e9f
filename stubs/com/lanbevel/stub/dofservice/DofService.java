/*
 * Stand-in for the glasses' service app com.lanbevel.dofservice, bound with the action
 * com.lanbevel.dofservice.action.alldofservice, which cannot be had here. It is the binder pool
 * that app hands out: code 0 keeps each package's configuration, code 1 each package's
 * listeners, code 2 the glasses' settings and facts, the current poses, register requests and the
 * events sent. The device side of a run sets the glasses' facts through its fields and sends
 * events to the registered listeners with send(). It answers only what was set or sent.
 */
package com.lanbevel.stub.dofservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanbevel.aidl.Constants;
import com.lanbevel.aidl.DeviceInfo;
import com.lanbevel.aidl.IBinderPool;
import com.lanbevel.aidl.IGlassService;
import com.lanbevel.aidl.IListenerManager;
import com.lanbevel.aidl.IServiceConfiguration;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DofService extends IBinderPool.Stub {
    public static final String PACKAGE_NAME = "com.lanbevel.dofservice";
    public static final String ACTION = "com.lanbevel.dofservice.action.alldofservice";

    /** Code 0: the configuration each package pushed last. */
    public final Map<String, ServiceConfiguration> configurations =
            Collections.synchronizedMap(new HashMap<>());
    /** Code 1: each package's registered listeners. */
    public final Map<String, List<IInterface>> listeners = Collections.synchronizedMap(new HashMap<>());
    /** Code 2: register requests and events, in the order they came. */
    public final List<String> registerRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Code 2: the current pose of each DoF data type. */
    public final Map<Integer, PoseInfo> poses = Collections.synchronizedMap(new HashMap<>());
    /** Code 2: firmware version of each device type. */
    public final Map<Integer, String> firmwareVersions = Collections.synchronizedMap(new HashMap<>());
    public volatile int displayMode;
    public volatile int volume;
    public volatile int backlight;
    public volatile String serial;
    public volatile int deviceNum;
    public volatile boolean wearGlass;
    public volatile String calibJson;
    public volatile int renderingWay;
    /** What sendEventToServer answers. */
    public volatile int eventResult;

    /**
     * A listener call, as the device sends it.
     */
    public interface Event<T> {
        void sendTo(T listener) throws RemoteException;
    }

    /**
     * Sends the event to every registered listener of that kind; a listener whose process is
     * gone is dropped. Returns how many got it.
     */
    public <T> int send(Class<T> kind, Event<T> event) {
        int sent = 0;
        synchronized (listeners) {
            for (List<IInterface> registered : listeners.values()) {
                for (Iterator<IInterface> it = registered.iterator(); it.hasNext(); ) {
                    IInterface listener = it.next();
                    if (kind.isInstance(listener)) {
                        try {
                            event.sendTo(kind.cast(listener));
                            sent++;
                        } catch (RemoteException e) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return sent;
    }

    /**
     * The listeners a package has registered.
     */
    public List<IInterface> listenersOf(String packageName) {
        synchronized (listeners) {
            List<IInterface> registered = listeners.get(packageName);
            return registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
    }

    private final IServiceConfiguration.Stub mConfiguration = new IServiceConfiguration.Stub() {
        @Override
        public void updateCongifure(String packageName, ServiceConfiguration configuration) {
            if (configuration == null) {
                configurations.remove(packageName);
            } else {
                // Across processes the service gets its own copy, made through a Parcel.
                Parcel parcel = Parcel.obtain();
                try {
                    configuration.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    configurations.put(packageName, ServiceConfiguration.CREATOR.createFromParcel(parcel));
                } finally {
                    parcel.recycle();
                }
            }
        }
    };

    private void register(String packageName, IInterface listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            unregister(packageName, listener);
            listeners.computeIfAbsent(packageName, p -> new ArrayList<>()).add(listener);
        }
    }

    /**
     * A listener comes back from another process as a new proxy of the same binder.
     */
    private void unregister(String packageName, IInterface listener) {
        synchronized (listeners) {
            List<IInterface> registered = listeners.get(packageName);
            if (registered != null && listener != null) {
                registered.removeIf(l -> l.asBinder() == listener.asBinder());
            }
        }
    }

    private final IListenerManager.Stub mListenerManager = new IListenerManager.Stub() {
        @Override
        public void registerDofDataListener(String packageName, IDofDataListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerGestureTrackListener(String packageName, IGestureTrackListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerHandControllerListener(String packageName, IHandControllerDataListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerUSBConnectListener(String packageName, IUSBConnectListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerImageTrackerPoseListener(String packageName, IImageTrackerPoseListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerServerMsgListener(String packageName, IServerMsgListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerImuDataListener(String packageName, IImuDataListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerKeyEventListener(String packageName, IKeyEventListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerDistanceSensorListener(String packageName, IDistanceSensorListener listener) {
            register(packageName, listener);
        }

        @Override
        public void registerFirmwareUpdateListener(String packageName, IFirmwareUpdateListener listener) {
            register(packageName, listener);
        }

        @Override
        public void unregisterDofDataListener(String packageName, IDofDataListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterGestureTrackListener(String packageName, IGestureTrackListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterHandControllerListener(String packageName, IHandControllerDataListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterUSBConnctListener(String packageName, IUSBConnectListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterImageTrackerPoseListener(String packageName, IImageTrackerPoseListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterServerMsgListener(String packageName, IServerMsgListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterImuDataListener(String packageName, IImuDataListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterKeyEventListener(String packageName, IKeyEventListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterDistanceSensorListener(String packageName, IDistanceSensorListener listener) {
            unregister(packageName, listener);
        }

        @Override
        public void unregisterFirmwareUpdateListener(String packageName, IFirmwareUpdateListener listener) {
            unregister(packageName, listener);
        }
    };

    private final IGlassService.Stub mGlassService = new IGlassService.Stub() {
        @Override
        public void notifyRegisterGlassCallback() {
            registerRequests.add("notifyRegisterGlassCallback");
        }

        @Override
        public void notifyRegisterGestureInfoCallback() {
            registerRequests.add("notifyRegisterGestureInfoCallback");
        }

        @Override
        public void notifyRegisterImageTrackerPoseCallback() {
            registerRequests.add("notifyRegisterImageTrackerPoseCallback");
        }

        @Override
        public int getGlassDisplayMode() {
            return displayMode;
        }

        @Override
        public int setGlassDisplayMode(int mode) {
            displayMode = mode;
            return displayMode;
        }

        @Override
        public int getGlassVolume() {
            return volume;
        }

        @Override
        public int setGlassVolume(int volume) {
            DofService.this.volume = volume;
            return DofService.this.volume;
        }

        @Override
        public int getDisplayBacklight() {
            return backlight;
        }

        @Override
        public int setDisplayBacklight(int backlight) {
            DofService.this.backlight = backlight;
            return DofService.this.backlight;
        }

        @Override
        public String getGlassSN() {
            return serial;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceNum(deviceNum);
            return deviceInfo;
        }

        @Override
        public String getFirmwareVersion(int deviceType) {
            return firmwareVersions.get(deviceType);
        }

        @Override
        public boolean isWearGlass() {
            return wearGlass;
        }

        @Override
        public int getRenderingWay(String packageName) {
            return renderingWay;
        }

        @Override
        public String getCalibJsonParams() {
            return calibJson;
        }

        /**
         * The current pose of that type, stamped with the time asked for; null when there is none.
         */
        @Override
        public PoseInfo getPredictDofPose(int type, long timestamp) {
            PoseInfo current = poses.get(type);
            if (current == null) {
                return null;
            }
            PoseInfo predicted = new PoseInfo();
            predicted.setPose(current.getPose());
            predicted.setTimestampNS(timestamp);
            return predicted;
        }

        @Override
        public PoseInfo getPose(int type) {
            return poses.get(type);
        }

        @Override
        public int sendEventToServer(String event) {
            events.add(event);
            return eventResult;
        }
    };

    @Override
    public IBinder queryBinder(int binderCode) {
        switch (binderCode) {
            case Constants.BinderType.BINDER_CONFIGURATION:
                return mConfiguration;
            case Constants.BinderType.BINDER_LISTENER_MANAGER:
                return mListenerManager;
            case Constants.BinderType.BINDER_GLASS_SERVICE:
                return mGlassService;
            default:
                return null;
        }
    }
}
