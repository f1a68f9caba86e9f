package com.lanbevel.aidl.listener;

/**
 * Distance sensor readings.
 */
interface IDistanceSensorListener {
    void onDistanceSensor(int distance);
}
