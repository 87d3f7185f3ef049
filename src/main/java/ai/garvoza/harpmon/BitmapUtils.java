/*
 * Turns camera frames into upright ARGB bitmaps. getBitmap converts every pixel from its Y, U and
 * V samples, uses clamp to keep each channel within a byte, and then rotates the result if the
 * frame reports a nonzero rotation.
 */
package ai.garvoza.harpmon;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public class BitmapUtils {
    /**
     * Converts a YUV_420_888 frame (full-range BT.601) to an ARGB bitmap, turned upright by the
     * frame's rotation degrees. Each plane is read through its own row and pixel strides.
     */
    public static Bitmap getBitmap(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        // Offsets come from each plane's own strides, not from the width, because rows can be
        // padded and chroma samples can be packed (pixel stride 1) or interleaved (pixel stride
        // 2).
        int yRowStride = planes[0].getRowStride(), yPixelStride = planes[0].getPixelStride();
        int uRowStride = planes[1].getRowStride(), uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride(), vPixelStride = planes[2].getPixelStride();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = yBuffer.get(row * yRowStride + col * yPixelStride) & 0xFF;
                // Chroma is halved in both directions, so each 2x2 block of pixels shares one U
                // and one V sample; for example, pixel (col 5, row 3) reads chroma at (2, 1).
                // Subtracting 128 centres the sample on zero.
                int u = (uBuffer.get(row / 2 * uRowStride + col / 2 * uPixelStride) & 0xFF) - 128;
                int v = (vBuffer.get(row / 2 * vRowStride + col / 2 * vPixelStride) & 0xFF) - 128;
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344f * u - 0.714f * v);
                int b = clamp(y + 1.772f * u);
                // Alpha is always opaque; red, green and blue fill bits 23–16, 15–8 and 7–0.
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        int rotationDegrees = image.getImageInfo().getRotationDegrees();
        if (rotationDegrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // The rotation is around the origin, and createBitmap shifts the turned image back into
        // bounds, so a 90-degree turn of 640x480 yields 480x640.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Rounds first, then bounds the value to 0..255; for example, y 250 plus 1.402 × 100 gives
     * 390.2, which becomes 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
