/*
 * Callback delivering an IMU float array together with its timestamp.
 */
package com.lanbevel.clientsdk.listener;

public interface ImuDataListener {
    void onImuData(float[] pose,long timestamp);
}
