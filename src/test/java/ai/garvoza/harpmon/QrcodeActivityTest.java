/*
 * Exercises QrcodeActivity's scanner without a camera. Barcode images are encoded here with ZXing
 * and decoded by the decoder the activity's view builds, and the private callback, reached by
 * reflection, receives the results. The button returns the latest decoded text under result code
 * 0x1333, the code SettingActivity checks, or RESULT_CANCELED when nothing was read; either way
 * the activity finishes.
 */
package ai.garvoza.harpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {
    /**
     * Encodes text as a 300x300 barcode and maps each module to an opaque black or white pixel in
     * row-major order, where index i is (i % width, i / width); with width 300, index 301 is (1,
     * 1).
     */
    private static LuminanceSource image(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, 300);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % matrix.getWidth(), i / matrix.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
    }

    @Test
    public void latestScannedCodeIsReturnedByTheButton() throws Exception {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        // The scanner's decoder, as the activity set it up, and its callback.
        Decoder decoder = activity.binding.decorateBarcodeView.getBarcodeView().getDecoderFactory().createDecoder(new HashMap<>());
        // The field is private, so reflection opens it so the test can call the callback directly.
        Field field = QrcodeActivity.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(activity);

        // The activity's decoder rejects an EAN-13 image and returns null, so only the formats in
        // the loop below get through.
        assertNull(decoder.decode(image("4006381333931", BarcodeFormat.EAN_13)));
        for (BarcodeFormat format : new BarcodeFormat[]{BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE}) {
            // Each scan's text replaces the status view's text, so after the loop the status shows
            // the QR code's text; the ordinal only makes each text distinct.
            callback.barcodeResult(new BarcodeResult(decoder.decode(image("UUID-" + format.ordinal(), format)), null));
            assertEquals("UUID-" + format.ordinal(), activity.binding.decorateBarcodeView.getStatusView().getText().toString());
        }

        activity.binding.button.performClick();
        // The button returns the later scan, the QR code, not the first one read.
        assertEquals(0x1333, shadowOf(activity).getResultCode());
        assertEquals("UUID-" + BarcodeFormat.QR_CODE.ordinal(), shadowOf(activity).getResultIntent().getStringExtra("UUID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonBeforeAnyScanReturnsNoUuid() {
        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        activity.binding.button.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
