package ai.garvoza.harpmon;

import ai.garvoza.harpmon.databinding.ActivityQrcodeBinding;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.orhanobut.logger.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Scans QR and Code 39 continuously. The button returns the latest scanned code, shown in the
 * status text, as the "UUID" extra; before any scan it closes with RESULT_CANCELED.
 */
public class QrcodeActivity extends Activity {
    public ActivityQrcodeBinding binding;
    private boolean scanned = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityQrcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initializeFromIntent sets a decoder factory of its own, so it goes before the one below.
        binding.decorateBarcodeView.initializeFromIntent(getIntent());
        // The decoder recognises only these two formats.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        binding.decorateBarcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Every decode overwrites the status text, so the latest scan wins.
        binding.decorateBarcodeView.decodeContinuous(callback);
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a code is scanned, the status view shows the scanner's prompt, not a UUID.
                if (!scanned) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                getIntent().putExtra("UUID", binding.decorateBarcodeView.getStatusView().getText().toString());
                // Callers must check for result code 0x1333 (4915), not RESULT_OK.
                setResult(0x1333, getIntent());
                finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        binding.decorateBarcodeView.resume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is paused. onResume restarts it.
        binding.decorateBarcodeView.pause();
    }
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A null result is ignored, keeping the previous status text.
            if (result.getText() == null) {
                return;
            }
            Logger.d(result.getText());
            scanned = true;
            binding.decorateBarcodeView.setStatusText(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
}
