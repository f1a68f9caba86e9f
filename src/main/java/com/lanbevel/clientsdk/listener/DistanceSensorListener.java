/*
 * Callback that receives a distance value as an int.
 */
package com.lanbevel.clientsdk.listener;

public interface DistanceSensorListener {
    void onDistacneChange(int distance);
}
