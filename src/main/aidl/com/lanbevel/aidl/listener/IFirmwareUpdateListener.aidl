package com.lanbevel.aidl.listener;

/**
 * Firmware update progress and state.
 */
interface IFirmwareUpdateListener {
    void onUpdateProgress(float progress);
    void onUpdateState(int state);
}
