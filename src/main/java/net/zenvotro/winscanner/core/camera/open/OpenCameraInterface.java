/*
 * Declares one method that returns an opened android.hardware.Camera instance to callers.
 */
package net.zenvotro.winscanner.core.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

    Camera open();

}
