/*
 * Callback that receives a key event as a single int code.
 */
package com.lanbevel.clientsdk.listener;

public interface KeyEventListener {
    void onKeyEvent(int code);
}
