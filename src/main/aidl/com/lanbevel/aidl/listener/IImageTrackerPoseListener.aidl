package com.lanbevel.aidl.listener;

/**
 * Image tracker poses as one JSON string.
 */
interface IImageTrackerPoseListener {
    void onImageTrackerPose(String poseData);
}
