/*
 * Shared constants: two render modes and a failure code.
 */
package com.lanbevel.vision;

public class CommonDefines {

    public enum RenderMode {
        UNITY_RENDER,
        NATIVE_RENDER,
    }

    public static final int FAILED = -1;

}
