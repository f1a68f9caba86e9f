package com.lanbevel.aidl.listener;

/**
 * Glass and Android poses, tagged with their DoF data type.
 */
interface IDofDataListener {
    void onDofPoseData(int type, in float[] pose, long timestamp);
}
