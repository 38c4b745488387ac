/*
 * Returns a new DefaultOpenCameraInterface on every build call and keeps no state.
 */
package net.zenvotro.winscanner.core.camera.open;

/**
 * Picks the way the camera is opened. There is one: the first back-facing camera.
 */
public final class OpenCameraManager {

    public OpenCameraInterface build() {
        return new DefaultOpenCameraInterface();
    }
}
