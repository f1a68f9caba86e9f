package com.lanbevel.common.permission;

/**
 * The answer to a GPermisson request.
 */
public interface PermissionCallback {
    /**
     * Every permission asked for is held.
     */
    void onPermissionGranted();

    /**
     * The permission was denied and the user should be told why it is needed.
     */
    void shouldShowRational(String permisson);

    /**
     * The permission was denied and Android will not ask again.
     */
    void onPermissonReject(String permisson);
}
