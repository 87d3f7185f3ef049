// Stand-in for CameraX (not served here; the camera is a device): what bindToLifecycle returns.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
