/*
 * A view whose only drawing is one horizontal red line, 4 pixels wide, across its full width at
 * half its height. For a 1080x800 view the line runs from (0,400) to (1080,400). Changing the
 * laser flag invalidates the view, so the line appears or disappears on the next draw.
 */
package com.seldevan.scancard.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a plain scanning line across the middle while the laser is
 * enabled.
 */
public class GraphicOverlay extends View {
    private final Paint laserPaint = new Paint();
    private boolean laserEnabled = true;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        laserPaint.setColor(Color.RED);
        laserPaint.setStrokeWidth(4);
    }

    public void setLaserEnabled(boolean enabled) {
        laserEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (laserEnabled) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, laserPaint);
        }
    }
}
