// Stand-in for CameraX (not served here; the camera is a device): a capture saves the stand-in
// camera's picture, the image file named by the system property camera.image.
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private ImageCapture() {
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        // The picture is copied whether or not the use case was ever bound; real CameraX reports
        // an error for a capture on an unbound ImageCapture.
        executor.execute(() -> {
            try {
                Files.copy(Paths.get(System.getProperty("camera.image", "")), outputFileOptions.file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                callback.onImageSaved(new OutputFileResults());
            } catch (IOException | RuntimeException e) {
                callback.onError(new ImageCaptureException("capture failed", e));
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
