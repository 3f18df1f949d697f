/*
 * Robolectric tests of the signal collector and of the banner and exit-dialog ads on the main and
 * settings screens. The callback fields record every signals string and error message in a test.
 * Results that come through posted work appear only after idle runs the queued tasks, which is why
 * the first test checks before and after idle. Each test first stores a code length of 12 in
 * preferences, and one test also marks the app as paid through the pro preference key.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ads.mediation.bidding.adapter.common.signals.SignalCallback;
import ads.signal.AdSignalCollector;
import ads.signal.SignalEntry;
import ads.signal.SignalStore;

import com.seldevan.scancard.billing.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Ads on the stand-ins, and the bidding signals. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {
    /**
     * A fresh list per test, because JUnit creates a new test instance for each test method.
     */
    private final List<String> collected = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private final SignalCallback callback = new SignalCallback() {
        @Override
        public void onSignalsCollected(String signals) {
            collected.add(signals);
        }

        @Override
        public void onSignalsCollectionFailed(String errorMessage) {
            failed.add(errorMessage);
        }
    };

    @Before
    public void chooseLength() {
        // Stores a chosen length so the screens under test start with a code length already set.
        new AppPreferences(RuntimeEnvironment.getApplication()).setIntPref(AppPreferences.lengthKey, 12);
    }

    @Test
    public void failedPlacementsAreLeftOutOfTheSignals() throws Exception {
        new AdSignalCollector(new SignalStore()).collectSignals(RuntimeEnvironment.getApplication(),
                new String[]{"interstitial_a", "interstitial_b"}, new String[]{"rewarded"}, callback);
        // Before idle nothing has been reported, so the answers arrive through queued work and not
        // during collectSignals.
        assertTrue(failed.isEmpty());

        idle();
        // With no ad service every answer carries an error: one failure, no empty signals.
        assertTrue(collected.isEmpty());
        assertEquals(1, failed.size());

        // A signal the store already holds is reported alone, keyed by its placement id.
        SignalStore store = new SignalStore();
        SignalEntry kept = new SignalEntry("banner");
        kept.setSignal("query");
        store.putEntry("banner", kept);
        // Only the signals list is checked for this run; the failed request for interstitial_a
        // adds nothing to it.
        new AdSignalCollector(store).collectSignals(RuntimeEnvironment.getApplication(),
                new String[]{"interstitial_a"}, new String[0], callback);
        idle();
        assertEquals(1, collected.size());
        assertEquals("query", new JSONObject(collected.get(0)).getString("banner"));
        // A length of 1 shows that the failed placement is not a key in the JSON object.
        assertEquals(1, new JSONObject(collected.get(0)).length());
    }

    @Test
    public void noPlacementsGiveEmptyString() {
        new AdSignalCollector(new SignalStore()).collectSignals(RuntimeEnvironment.getApplication(),
                new String[0], new String[0], callback);
        // Checked without idle, because with no placements the result is given during the call
        // itself.
        assertEquals(1, collected.size());
        assertEquals("", collected.get(0));
    }

    @Test
    public void unpaidBannersStayHiddenAfterNoFillAndExitDialogShowsMrec() {
        MainActivity activity = launchMain();
        ViewGroup startApp = activity.findViewById(R.id.startapp_banner_container_main);
        ViewGroup unity = activity.findViewById(R.id.unity_banner_container_main);
        // Both containers already hold their banner view, yet both stay GONE.
        assertEquals(1, unity.getChildCount());
        assertEquals(1, startApp.getChildCount());
        assertEquals(View.GONE, unity.getVisibility());
        assertEquals(View.GONE, startApp.getVisibility());

        // Back opens the exit dialog. For an unpaid user its card is visible and the 300x250
        // container holds one view.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.cardView).getVisibility());
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.banner_startapp_300x250)).getChildCount());
    }

    @Test
    public void paidHidesAdsAndRequestsNone() {
        // Marks the app as paid before the activity is launched, so the screen reads the flag when
        // it is created.
        new AppPreferences(RuntimeEnvironment.getApplication())
                .setBooleanPref(RuntimeEnvironment.getApplication().getString(R.string.key_check_pro), true);
        MainActivity activity = launchMain();
        assertEquals(View.GONE, activity.findViewById(R.id.llContainerBannerAdsMain).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cardView).getVisibility());

        // tapNavItem gives the Intent the settings tap would start, and that Intent is then
        // launched as a full activity.
        Intent settings = tapNavItem(activity, R.string.settings);
        MySetting setting = Robolectric.buildActivity(MySetting.class, settings).setup().get();
        idle();
        // After idle, neither banner container on the settings screen has a child, so no banner
        // view was created for a paid user.
        assertEquals(0, ((ViewGroup) setting.findViewById(R.id.unity_banner_container_setting)).getChildCount());
        assertEquals(0, ((ViewGroup) setting.findViewById(R.id.startapp_banner_container_setting)).getChildCount());
    }
}
