/*
 * Single-method callback that receives pose information as a string.
 */
package com.lanbevel.clientsdk.listener;

public interface ImageTrackerListener {


    /**
     * 图像跟踪的位姿信息回调
     * */
    void onImageTrackePoseInfo(String poseInfo);
}
