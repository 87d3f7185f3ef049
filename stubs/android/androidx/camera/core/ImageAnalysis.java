// Stand-in for CameraX (not served here; the camera is a device). While bound with an analyzer and
// its owner started, a background thread delivers frames of the image file named by the system
// property camera.image (no property, no frames) as YUV_420_888 planes, each only after the
// analyzer closed the one before, through the analyzer's executor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.util.Size;

import androidx.lifecycle.Lifecycle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    private static final long FRAME_INTERVAL_MILLIS = 100;

    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean bound;

    private ImageAnalysis() {
    }

    /**
     * Frames only start at binding, in startFrames, so an analyzer set after bindToLifecycle never
     * gets frames here; real CameraX begins delivering once an analyzer is set on a bound use
     * case.
     */
    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Stand-in only: ProcessCameraProvider starts and stops the frames. */
    public void startFrames(Lifecycle lifecycle) {
        String path = System.getProperty("camera.image");
        if (path == null || analyzer == null) {
            return;
        }
        byte[] file;
        try {
            file = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException("camera.image", e);
        }
        Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
        bound = true;
        Thread thread = new Thread(() -> deliverFrames(picture, lifecycle), "stand-in camera");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopFrames() {
        bound = false;
    }

    private void deliverFrames(Bitmap picture, Lifecycle lifecycle) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Rows padded to 16 bytes; chroma interleaved V, U at half resolution, as many sensors give.
        int rowStride = (width + 15) / 16 * 16;
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] luma = new byte[rowStride * height];
        byte[] chroma = new byte[rowStride * ((height + 1) / 2)];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = argb[row * width + col];
                int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
                luma[row * rowStride + col] = clamp(0.299f * r + 0.587f * g + 0.114f * b);
                if (row % 2 == 0 && col % 2 == 0) {
                    int i = row / 2 * rowStride + col;
                    chroma[i] = clamp(0.5f * r - 0.419f * g - 0.081f * b + 128);
                    chroma[i + 1] = clamp(-0.169f * r - 0.331f * g + 0.5f * b + 128);
                }
            }
        }
        try {
            while (bound && lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Semaphore closed = new Semaphore(0);
                    ImageProxy.PlaneProxy[] planes = {
                            plane(ByteBuffer.wrap(luma), rowStride, 1),
                            plane(ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice(), rowStride, 2),
                            plane(ByteBuffer.wrap(chroma), rowStride, 2)};
                    ImageProxy frame = new ImageProxy() {
                        public int getFormat() { return ImageFormat.YUV_420_888; }
                        public int getWidth() { return width; }
                        public int getHeight() { return height; }
                        public PlaneProxy[] getPlanes() { return planes; }
                        // Rotation is always 0 here, whatever target rotation was asked for; real
                        // CameraX reports each frame's rotation relative to the target rotation.
                        public ImageInfo getImageInfo() { return () -> 0; }
                        public void close() { closed.release(); }
                    };
                    executor.execute(() -> analyzer.analyze(frame));
                    while (bound && !closed.tryAcquire(FRAME_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)) {
                        // The next frame waits for this one's close.
                    }
                }
                Thread.sleep(FRAME_INTERVAL_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static ImageProxy.PlaneProxy plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new ImageProxy.PlaneProxy() {
            public ByteBuffer getBuffer() { return buffer; }
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return pixelStride; }
        };
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * These setters ignore their arguments, so frames keep the image file's size and this
         * stub's YUV layout; real CameraX applies the requested strategy, format, resolution and
         * rotation.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setOutputImageFormat(int outputImageFormat) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
