/*
 * Callback reporting update state codes and a float progress value.
 */
package com.lanbevel.clientsdk.listener;

public interface FirmwareUpdateListener {

    void onUpdateState(int state);
    void onUpdateProgress(float progress);
}
