/*
 * Opens the device's first back-facing camera through the legacy Camera.open() call.
 */
package net.zenvotro.winscanner.core.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }
}
