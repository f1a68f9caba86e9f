/*
 * Supplies a Surface, chosen by a front-screen flag.
 */
package com.lanbevel.vision;

import android.view.Surface;

public interface SurfaceProvider {
    Surface getSurface(boolean isFrontScreen);
}
