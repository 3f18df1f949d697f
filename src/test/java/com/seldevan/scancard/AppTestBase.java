/*
 * Sets up the Robolectric state that the screen tests share, and gives them helpers to start the
 * scan screen, run its looper and make fake camera input. Before each test, setUpDevice gives
 * every media source a fixed duration and resets static Settings fields, which would otherwise
 * carry over from one test to the next in the same process. The helpers are static, so subclasses
 * call them directly. printed draws a text picture and nv21 turns it into a preview frame; the
 * camera and image tests both use them. Tests that wait on background work call idleUntil rather
 * than idle.
 */
package com.seldevan.scancard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.seldevan.scancard.billing.Settings;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Device set-up shared by the tests: a media player that plays the beep, fresh process state. */
public abstract class AppTestBase {

    @Before
    public void setUpDevice() {
        // Every source reports a 100 ms duration and no preparation delay, so a player made for
        // any sound can prepare without a registered file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // These fields are static and live as long as the test process, so they are reset here to
        // keep one test's count or flags from changing the next test.
        Settings.navigationCount = 0;
        Settings.autoSave = false;
        Settings.interstitialTried = false;
        Settings.vibrateEnabled = false;
    }

    static void grant(String... permissions) {
        // Grants go to the shadow application, so every activity of the app sees them for the rest
        // of this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The scan screen as the launcher starts it, camera allowed. */
    static MainActivity launchMain() {
        // The camera is granted before the screen is built, so start-up finds the permission and
        // does not ask for it.
        grant(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the bottom bar's item of that name and returns the screen it starts, if any. */
    static Intent tapNavItem(Activity activity, int name) {
        ArrayList<View> found = new ArrayList<>();
        // The search is limited to the bottom bar under R.id.space; get(0) throws if no item shows
        // that text.
        activity.findViewById(R.id.space).findViewsWithText(found, activity.getString(name), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Returns null when the tap starts nothing, and takes the intent off the queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        // Runs only work that is due now; delayed work needs the clock moved on, as
        // SavedCodesTest.layOut does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Stops after at most 300 rounds of 50 ms, about 15 seconds, and returns quietly either
        // way, so the caller's assertions report a timeout.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** A 640x480 grayscale picture of the text, black on white, as a card photo would give. */
    static BufferedImage printed(String text) {
        // One byte per pixel, so nv21 can take the raster's buffer as the luminance plane as it
        // is.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 32));
        g.drawString(text, 60, 240);
        g.dispose();
        return image;
    }

    /** The picture as an NV21 camera frame: its luminance plane, then neutral chroma. */
    static byte[] nv21(BufferedImage image) {
        byte[] luminance = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // NV21 adds half as many chroma bytes as there are pixels: 640*480 = 307200 luminance
        // bytes plus 153600 gives 460800.
        byte[] frame = new byte[luminance.length * 3 / 2];
        System.arraycopy(luminance, 0, frame, 0, luminance.length);
        // 128 is the zero point of each chroma channel, so the frame stays gray.
        java.util.Arrays.fill(frame, luminance.length, frame.length, (byte) 128);
        return frame;
    }
}
