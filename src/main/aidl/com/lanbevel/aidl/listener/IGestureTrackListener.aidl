package com.lanbevel.aidl.listener;

/**
 * Gesture results as one JSON string.
 */
interface IGestureTrackListener {
    void onGestureCapture(String information);
}
