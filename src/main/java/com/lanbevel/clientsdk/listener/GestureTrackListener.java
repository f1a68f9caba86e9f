/*
 * Single-method callback that receives capture information as a string.
 */
package com.lanbevel.clientsdk.listener;

public interface GestureTrackListener {


    /**
     * 手势跟踪模式的结果回调
     * */
    void onGestureCapture(String captureInfo);
}
