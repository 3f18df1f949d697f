/*
 * Two flags decide when the camera starts: one is set by the caller and the other by the surface
 * callbacks. start records the request, and startIfReady runs it only when the surface also
 * exists. The request is used up when it starts the camera, so a surface created again later does
 * not restart it; the caller must call start again.
 */
package com.seldevan.scancard.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.seldevan.scancard.others.GraphicOverlay;

import java.io.IOException;

/**
 * Holds the SurfaceView the camera previews on. A start request runs at once when the surface
 * exists, else as soon as it is created.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // A start failure from the surface callback is only logged, since that
                    // callback cannot throw; a failure from start reaches the caller.
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Losing the surface does not stop the camera; the caller's stop does that.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // Cleared before starting, so a start that throws is not tried again on the next
            // surface creation.
            startRequested = false;
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface fills the whole view, in coordinates relative to this view.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
