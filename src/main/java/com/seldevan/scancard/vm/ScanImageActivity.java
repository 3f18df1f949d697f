/*
 * onCreate opens the system picker at once. The picked image comes back in onActivityResult, is
 * decoded to a bitmap and is read by a ScanProcessor on a new thread. This screen is its own
 * ScanListener, so a found code reaches onCodeDetected on the main thread through the processor,
 * while the thread itself reports a miss through runOnUiThread.
 */
package com.seldevan.scancard.vm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.mlkit.vision.common.InputImage;
import com.seldevan.scancard.MainActivity;
import com.seldevan.scancard.R;
import com.seldevan.scancard.ads.ScanImageBannerAds;
import com.seldevan.scancard.billing.Card;
import com.seldevan.scancard.scan.ScanProcessor;

import java.io.InputStream;

/**
 * Reads the card code from a picked image, by the same rules and recognition as the camera scan.
 */
public class ScanImageActivity extends AppCompatActivity implements ScanProcessor.ScanListener {
    private static final String TAG = "ScanImageActivity";
    private static final int PICK_IMAGE_REQUEST = 140;

    private ImageView imageView;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);
        imageView = findViewById(R.id.ivScanImage);
        resultText = findViewById(R.id.tvScanImageResult);

        ScanImageBannerAds.getInstance().loadBanners(this);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code links the answer to this request in onActivityResult.
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Cancelling the picker closes the screen. A picked image is shown and read off the main
     * thread; onCodeDetected shows a code, else the no-code message is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        // A cancelled picker, or a result without a URI, closes the screen.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding fails; a failed open or decode
        // leaves bitmap null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "Could not read the image", e);
        }
        // A null bitmap also covers data that is not a decodable image.
        if (bitmap == null) {
            resultText.setText(R.string.no_code_found);
            return;
        }
        imageView.setImageBitmap(bitmap);
        // Rotation 0, so the bitmap is read as it is stored.
        final InputImage image = InputImage.fromBitmap(bitmap, 0);
        final ScanProcessor processor = new ScanProcessor(this);
        new Thread(() -> {
            // Only a miss is handled here, because a match has already been posted to
            // onCodeDetected by the processor.
            if (!processor.process(image)) {
                runOnUiThread(() -> resultText.setText(R.string.no_code_found));
            }
        }).start();
    }

    @Override
    public void onCodeDetected() {
        // The processor stores the line in the same main-thread task that calls this method, so it
        // is the line just found.
        resultText.setText(MainActivity.keepDigits(Card.getLastScanned()).trim());
    }
}
