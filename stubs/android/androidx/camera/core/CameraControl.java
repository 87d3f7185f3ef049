// Stand-in for CameraX (not served here; the camera is a device): the stand-in camera has no
// controls.
package androidx.camera.core;

public interface CameraControl {
}
