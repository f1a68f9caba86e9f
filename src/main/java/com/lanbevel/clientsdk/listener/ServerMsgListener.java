/*
 * Single-method callback that receives a server message as a string.
 */
package com.lanbevel.clientsdk.listener;

public interface ServerMsgListener {
    /**
     * 服务端消息回调
     * */
    void onServerMsg(String msg);
}
