/*
 * Opens ScanImageActivity from the scan screen's scan-from-image control and checks how it handles
 * the picker's result. On creation the activity starts a picker for a result; openFromScanScreen
 * captures that intent. pick writes a printed picture to a temporary PNG and returns it as the
 * picker result with a file Uri, then waits for text in the result view. The code length is set to
 * 12 so the printed codes qualify.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.vm.ScanImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.imageio.ImageIO;

/** Reading the code from a picked image. */
@RunWith(RobolectricTestRunner.class)
public class ScanImageTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScanImageActivity activity;
    private Intent picker;

    @Before
    public void openFromScanScreen() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setIntPref(AppPreferences.lengthKey, 12);
        MainActivity main = launchMain();
        main.findViewById(R.id.tvScanFromImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ScanImageActivity.class, intent).setup().get();
        // peek leaves the request in place, and receiveResult needs this exact intent to match it.
        picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    private String pick(String printedText) throws Exception {
        // The folder rule deletes the file after each test, so the fixed name does not clash.
        File png = folder.newFile("card.png");
        ImageIO.write(printed(printedText), "png", png);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TextView result = activity.findViewById(R.id.tvScanImageResult);
        // The image is read off the main thread, so the result view is polled until it has text.
        idleUntil(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    @Test
    public void pickedImageShowsItsCode() throws Exception {
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertEquals("1234 5678 9012", pick("PIN: 1234 5678 9012"));
    }

    @Test
    public void imageWithoutCodeShowsMessage() throws Exception {
        // The picture has no twelve-digit code, so the result view shows the message instead of a
        // code.
        assertEquals(activity.getString(R.string.no_code_found), pick("Serial 12345"));
    }

    @Test
    public void cancelClosesScreen() {
        // Cancelling with no data closes the screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
