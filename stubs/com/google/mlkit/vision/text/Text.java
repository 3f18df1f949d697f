// Stand-in for ML Kit's text recognition API (not served here): the recognised text, one line per
// line of the image.
package com.google.mlkit.vision.text;

/**
 * Lacks ML Kit's getTextBlocks.
 */
public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
