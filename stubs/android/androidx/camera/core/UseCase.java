// Stand-in for CameraX (not served here; the camera is a device): what Preview, ImageCapture and
// ImageAnalysis share.
package androidx.camera.core;

public abstract class UseCase {
}
