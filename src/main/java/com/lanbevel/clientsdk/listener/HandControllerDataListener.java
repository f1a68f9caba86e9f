/*
 * Callback for controller events: pose arrays with timestamps, key actions per device id, and
 * touch coordinates with actions.
 */
package com.lanbevel.clientsdk.listener;

public interface HandControllerDataListener {

    /**
     * 玩家Dof控制器的事件回调
     * */

    void onDofPoseData(float[] pose,long timestamp);

    void onKeyEventCallback(int deviceId , int action);

    void onTouchEventCallback(float x , float y , int action);

}
