// Stand-in for CameraX (not served here; the camera is a device): a frame's metadata.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
