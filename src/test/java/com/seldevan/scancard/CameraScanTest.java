/*
 * Drives the scan screen's camera path with a fake back camera. startScanner registers the camera
 * and sets a code length of 12. It then launches the screen and calls surfaceCreated on the
 * preview surface's callbacks, so the app opens its camera. openCamera reads that camera through
 * reflection on the private fields cameraSource and camera, and test frames go in through the
 * shadow camera's preview callback. The flash tests change the device's flash feature and the
 * camera's supported modes before they tap the flash button.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.camera.CameraSource;
import com.seldevan.scancard.camera.CameraSourcePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Scanning a card with the camera, and the flash. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest extends AppTestBase {
    private MainActivity activity;
    private Camera camera;

    @Before
    public void startScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without registered camera info the app would find no camera to open; index 0 is the back
        // camera.
        ShadowCamera.addCameraInfo(0, back);
        // Twelve digits is the length of the code printed on the card frame below.
        new AppPreferences(RuntimeEnvironment.getApplication()).setIntPref(AppPreferences.lengthKey, 12);
        activity = launchMain();
        CameraSourcePreview preview = activity.findViewById(R.id.camera_source_preview);
        // The preview's first child is its SurfaceView. Robolectric never creates a surface
        // itself, so the callbacks are fired by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Captured only after surfaceCreated, when the app has opened its camera.
        camera = openCamera();
    }

    /** The camera that the app's CameraSource opened, or null while none is open. */
    private Camera openCamera() {
        try {
            Field source = MainActivity.class.getDeclaredField("cameraSource");
            source.setAccessible(true);
            Field open = CameraSource.class.getDeclaredField("camera");
            open.setAccessible(true);
            // Reads the activity's CameraSource, then that source's camera; a reflection failure
            // fails the test as an AssertionError.
            return (Camera) open.get(source.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void serialIsPassedOverAndCardCodeIsShown() throws Exception {
        View result = activity.findViewById(R.id.llResult);
        // This frame holds only a five-digit number, so it must not produce a result.
        shadowOf(camera).invokePreviewCallback(nv21(printed("Serial 12345")));
        byte[] card = nv21(printed("PIN: 1234 5678 9012"));
        // Frames that come while the serial frame is read are dropped; the card frame is offered
        // until one is taken.
        idleUntil(() -> {
            // The frame is offered again only while no result is shown and the camera captured at
            // start is still the open one.
            if (result.getVisibility() != View.VISIBLE && openCamera() == camera) {
                shadowOf(camera).invokePreviewCallback(card);
            }
            return result.getVisibility() == View.VISIBLE;
        });

        assertEquals(View.VISIBLE, result.getVisibility());
        // The shown code keeps its spaces but loses the "PIN:" label.
        assertEquals("1234 5678 9012", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
        assertEquals(activity.getString(R.string.card_code_detected),
                ((TextView) activity.findViewById(R.id.txtStatusOnTop)).getText().toString());
    }

    @Test
    public void flashTurnsTorchOnAndOff() {
        // The device reports a flash, and setParameters stores the supported modes where the app's
        // getParameters will read them.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        camera.setParameters(parameters);
        View flash = activity.findViewById(R.id.btnFlash);

        flash.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        // A second tap switches the torch back off, so the button toggles.
        flash.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
    }

    @Test
    public void flashWithoutFeatureShowsToast() {
        // With no flash feature reported, tapping flash only shows the toast.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(activity.getString(R.string.cant_use_flash), ShadowToast.getTextOfLatestToast());
    }
}
