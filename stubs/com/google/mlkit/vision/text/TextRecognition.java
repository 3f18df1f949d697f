// Stand-in for ML Kit's text recognition API (not served here).
package com.google.mlkit.vision.text;

public class TextRecognition {
    public static TextRecognizer getClient() {
        return new TextRecognizer();
    }
}
