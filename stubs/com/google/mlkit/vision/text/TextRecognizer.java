// Stand-in for ML Kit's text recognizer (not served here): writes the image as a grayscale PNG and
// hands it to Debian's tesseract (package tesseract-ocr), returning the text it reads.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        // ML Kit recognises text with its own model; here each call runs tesseract on a pooled
        // thread, and a non-zero exit fails the task.
        return Tasks.call(EXECUTOR, () -> new Text(recognize(image.getGrayBitmap())));
    }

    private static String recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ProcessBuilder builder = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue());
            }
            return text;
        } finally {
            png.delete();
        }
    }
}
