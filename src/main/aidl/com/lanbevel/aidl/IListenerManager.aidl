package com.lanbevel.aidl;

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

/**
 * Binder code 1 of the service's pool: a client's listeners, kept under its package name.
 */
interface IListenerManager {
    void registerDofDataListener(String packageName, IDofDataListener listener);
    void registerGestureTrackListener(String packageName, IGestureTrackListener listener);
    void registerHandControllerListener(String packageName, IHandControllerDataListener listener);
    void registerUSBConnectListener(String packageName, IUSBConnectListener listener);
    void registerImageTrackerPoseListener(String packageName, IImageTrackerPoseListener listener);
    void registerServerMsgListener(String packageName, IServerMsgListener listener);
    void registerImuDataListener(String packageName, IImuDataListener listener);
    void registerKeyEventListener(String packageName, IKeyEventListener listener);
    void registerDistanceSensorListener(String packageName, IDistanceSensorListener listener);
    void registerFirmwareUpdateListener(String packageName, IFirmwareUpdateListener listener);
    void unregisterDofDataListener(String packageName, IDofDataListener listener);
    void unregisterGestureTrackListener(String packageName, IGestureTrackListener listener);
    void unregisterHandControllerListener(String packageName, IHandControllerDataListener listener);
    void unregisterUSBConnctListener(String packageName, IUSBConnectListener listener);
    void unregisterImageTrackerPoseListener(String packageName, IImageTrackerPoseListener listener);
    void unregisterServerMsgListener(String packageName, IServerMsgListener listener);
    void unregisterImuDataListener(String packageName, IImuDataListener listener);
    void unregisterKeyEventListener(String packageName, IKeyEventListener listener);
    void unregisterDistanceSensorListener(String packageName, IDistanceSensorListener listener);
    void unregisterFirmwareUpdateListener(String packageName, IFirmwareUpdateListener listener);
}
