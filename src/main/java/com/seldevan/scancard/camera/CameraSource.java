/*
 * start opens the camera, chooses a preview size and installs a preview callback that hands frames
 * to a single worker thread; stop and release undo this. A volatile flag shared by the camera
 * callback and the worker lets only one frame be in recognition at a time. The worker stores the
 * processor's result in that flag, so a detection keeps it set and frames stay dropped. start and
 * stop are synchronized on the instance, and start must not run after release, because the
 * shut-down executor no longer accepts frames.
 */
package com.seldevan.scancard.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.mlkit.vision.common.InputImage;
import com.seldevan.scancard.others.GraphicOverlay;
import com.seldevan.scancard.scan.ScanProcessor;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the camera of the chosen facing, previews on a surface in NV21 and hands each frame to the
 * frame processor on a worker thread. Frames that come while one is in work are dropped; after a
 * detection all frames are dropped until the next start.
 */
public class CameraSource {
    /**
     * A single worker thread, so frames are recognised one at a time and in order.
     */
    private final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private ScanProcessor frameProcessor;
    private Camera camera;
    /**
     * Volatile because the camera callback reads it and the worker thread writes it.
     */
    private volatile boolean frameInWork;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFrameProcessor(ScanProcessor processor) {
        frameProcessor = processor;
    }

    /** Throws IOException when the device has no camera of the chosen facing. */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open is ignored. stop clears the field so that start
        // can open the camera again.
        if (camera != null) {
            return;
        }
        camera = openCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Picks the largest supported size whose area is at most 1280x720 = 921,600 pixels.
            // For example, from 1920x1080, 1280x720 and 640x480, 1920x1080 (2,073,600) is too
            // large, and 1280x720 beats 640x480 (307,200).
            if (size.width * size.height <= 1280 * 720
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // When every supported size is above the limit, the camera's own preview size is kept.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        camera.setParameters(parameters);
        // Reads the size back after setParameters, so the frame dimensions match the size the
        // camera uses even when no size was chosen.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        final int width = previewSize.width;
        final int height = previewSize.height;
        camera.setPreviewDisplay(holder);
        // Clears a flag left set by a detection in an earlier run, so frames flow again after a
        // restart.
        frameInWork = false;
        camera.setPreviewCallback((data, cam) -> {
            if (frameInWork || frameProcessor == null) {
                return;
            }
            // Set on the camera thread before the worker is queued, so frames that arrive
            // meanwhile are dropped rather than queued.
            frameInWork = true;
            // Copies the field so the queued task uses the processor that was set when the frame
            // arrived.
            final ScanProcessor processor = frameProcessor;
            // The worker writes the result of process back into the flag. False, after a frame
            // without a code, lets the next frame in; true, after a detection, blocks frames until
            // the next start. Rotation is passed as 0.
            frameExecutor.execute(() -> frameInWork = processor.process(
                    InputImage.fromByteArray(data, width, height, 0, InputImage.IMAGE_FORMAT_NV21)));
        });
        camera.startPreview();
    }

    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        throw new IOException("No camera with facing " + facing);
    }

    /** Stops the preview and frame delivery and frees the camera for other apps. */
    public synchronized void stop() {
        if (camera != null) {
            // Removing the callback first stops new frames from being queued; a frame already with
            // the worker still finishes.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        // shutdown lets a queued frame finish but accepts no more work.
        frameExecutor.shutdown();
    }

    /** Sets Camera.Parameters' flash mode, such as "torch" or "off", on the open camera. */
    public synchronized void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
