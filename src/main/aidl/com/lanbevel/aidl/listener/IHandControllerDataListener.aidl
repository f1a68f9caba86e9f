package com.lanbevel.aidl.listener;

/**
 * The hand controller's pose, keys and touch pad.
 */
interface IHandControllerDataListener {
    void onDofPoseData(in float[] pose, long timestamp);
    void onKeyEventCallback(int eventCode, int keyCode);
    void onTouchEventCallback(float x, float y, int touchActionCode);
}
