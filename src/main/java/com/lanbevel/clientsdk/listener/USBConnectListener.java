/*
 * Callback for USB events: type and plug state on connect, vendor and product ids on disconnect.
 */
package com.lanbevel.clientsdk.listener;

public interface USBConnectListener {


    /**
     * USB设备连接与断开的事件回调
     * */

    void onUsbDeviceConnect(int type, boolean isIn);

    void onUsbDeviceDisconnect(int vendorId, int productId);
}
