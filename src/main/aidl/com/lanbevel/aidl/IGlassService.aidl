package com.lanbevel.aidl;

import com.lanbevel.aidl.DeviceInfo;
import com.lanbevel.aidl.PoseInfo;

/**
 * Binder code 2 of the service's pool: the glasses' controls, device facts, poses and events.
 */
interface IGlassService {
    void notifyRegisterGlassCallback();
    void notifyRegisterGestureInfoCallback();
    void notifyRegisterImageTrackerPoseCallback();
    int getGlassDisplayMode();
    int setGlassDisplayMode(int mode);
    int getGlassVolume();
    int setGlassVolume(int volume);
    int getDisplayBacklight();
    int setDisplayBacklight(int backlight);
    String getGlassSN();
    DeviceInfo getDeviceInfo();
    String getFirmwareVersion(int deviceType);
    boolean isWearGlass();
    int getRenderingWay(String packageName);
    String getCalibJsonParams();
    PoseInfo getPredictDofPose(int type, long timestamp);
    PoseInfo getPose(int type);
    int sendEventToServer(String event);
}
