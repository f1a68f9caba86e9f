/*
 * Callback delivering a pose array with its type and timestamp.
 */
package com.lanbevel.clientsdk.listener;

public interface DofDataListener {
    void onDofPoseData(int type, float[] pose,long timestamp);
}
