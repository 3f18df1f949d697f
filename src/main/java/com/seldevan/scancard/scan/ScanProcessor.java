/*
 * process is the single entry point and is called on a worker thread by the camera source and by
 * the image screen. It waits for the recognizer's result, scans the lines in order, posts the
 * first match to the main thread and returns true. The required length is read from the static
 * MainActivity.digitCount on every check, so a change there applies to the next image.
 */
package com.seldevan.scancard.scan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.seldevan.scancard.MainActivity;
import com.seldevan.scancard.billing.Card;

/**
 * Runs text recognition on an image and looks for a card code of the length chosen in
 * MainActivity.digitCount. The code is the first recognised line whose digits number exactly that
 * length; for 1020 or -1 (any length) the first line with 10 to 20 digits, the lengths the picker
 * offers. Other characters on the line, such as a "PIN:" label or spaces, are left aside.
 */
public class ScanProcessor {
    private static final String TAG = "ScanProcessor";

    public interface ScanListener {
        void onCodeDetected();
    }

    private final ScanListener listener;
    private final TextRecognizer recognizer = TextRecognition.getClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ScanProcessor(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the image is read, so it must run off the main thread. On a match the line goes
     * to Card.setLastScanned and the listener is told on the main thread. Returns whether a code was
     * found.
     */
    public boolean process(InputImage image) {
        String text;
        try {
            // Tasks.await throws when called on the main thread; that exception lands in this
            // catch and returns false like any recognition error.
            text = Tasks.await(recognizer.process(image)).getText();
        } catch (Exception e) {
            Log.w(TAG, "Text recognition failed", e);
            return false;
        }
        for (String line : text.split("\n")) {
            // Example with digitCount 12: "PIN: 1234 5678 9012" keeps 123456789012, which is 12
            // digits, so it matches; "Tel 555 0100" keeps 7 digits and does not.
            if (isCode(line.replaceAll("[^0-9]", "").length())) {
                mainHandler.post(() -> {
                    // The whole line, label included, is stored, so whoever reads it must strip
                    // the non-digits.
                    Card.setLastScanned(line);
                    listener.onCodeDetected();
                });
                return true;
            }
        }
        return false;
    }

    private static boolean isCode(int digits) {
        int wanted = MainActivity.digitCount;
        if (wanted == 1020 || wanted == -1) {
            return digits >= 10 && digits <= 20;
        }
        return digits == wanted;
    }
}
