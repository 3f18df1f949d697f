/*
 * Builds the settings screen as one mixed list of section titles, views, toggle options and link
 * rows handed to SettingsAdapter, and wires a bottom navigation bar to the other screens. onCreate
 * calls initViews, which loads the default SharedPreferences and fills the list. It then calls
 * setupNavigation, colours the status bar and loads banners. A shared counter in Settings decides
 * when an interstitial is loaded and later shown on the way to ToolActivity. It rises on each open
 * of this screen and on each centre-button return.
 */
package com.seldevan.scancard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.seldevan.scancard.ads.InterstitialAdHelper;
import com.seldevan.scancard.ads.SettingBannerAds;
import com.seldevan.scancard.billing.ListRow;
import com.seldevan.scancard.billing.ScanOption;
import com.seldevan.scancard.billing.Settings;
import com.seldevan.scancard.billing.SettingsAdapter;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class MySetting extends AppCompatActivity {

    /**
     * Static and assigned in initViews, which must run before populateSettings reads any
     * preference.
     */
    private static SharedPreferences preferences;
    /**
     * Screen width in pixels, written by measureScreenWidth for other code to read.
     */
    public static int screenWidth;

    private RecyclerView recyclerView;

    /**
     * Row order matters: the adapter receives Strings, view instances, ScanOption and ListRow
     * objects in exactly the sequence they are added.
     */
    private List<Object> items;

    private void populateSettings() {
        items.add(getString(R.string.settings));
        // Get screen width
        measureScreenWidth();
        items.add(new HorizontalScrollView(this));
        items.add(new EditText(this));

        // Preferences for vibrate and beep
        ScanOption scanOptionVibrate = new ScanOption();
        // When a preference has never been written, vibrate and beep default to on and call-in-app
        // defaults to off.
        scanOptionVibrate.setChecked(preferences.getBoolean("preferences_vibrate", true));
        scanOptionVibrate.setLabel(getString(R.string.vibrate));
        items.add(scanOptionVibrate);

        ScanOption scanOptionSound = new ScanOption();
        scanOptionSound.setChecked(preferences.getBoolean("preferences_play_beep", true));
        scanOptionSound.setLabel(getString(R.string.beep));
        items.add(scanOptionSound);

        // Preference for call in app
        ScanOption scanOptionCallInApp = new ScanOption();
        scanOptionCallInApp.setChecked(preferences.getBoolean("preferences_call_in_app", false));
        scanOptionCallInApp.setLabel(getString(R.string.call_in_app) + "\n" + getString(R.string.will_use_sim_outgoing_calls));
        items.add(scanOptionCallInApp);

        items.add(getString(R.string.options_for_pro_version));

        // Preference for auto-generating the excel file name
        ScanOption scanOptionFileNameToExcel = new ScanOption();
        // Same key that DataPreview reads, with a default of true, to prefill the export file
        // name.
        boolean checked = preferences.getBoolean("preferences_auto_generate_filename_excel", true);
        scanOptionFileNameToExcel.setChecked(checked);
        scanOptionFileNameToExcel.setLabel(getString(R.string.auto_generate_filename_excel));
        // The two export options are enabled only when Settings.vibrateEnabled is true; their
        // checked state still comes from the preferences either way.
        if (Settings.vibrateEnabled) {
            scanOptionFileNameToExcel.setEnabled(true);
        } else {
            scanOptionFileNameToExcel.setEnabled(false);
        }
        items.add(scanOptionFileNameToExcel);

        // Preference for always writing the excel file even if the name exists
        ScanOption scanOptionWriteOverride = new ScanOption();
        // Same key that DataPreview reads and writes to decide whether an existing export file is
        // overwritten without asking.
        checked = preferences.getBoolean("preferences_write_override", false);
        scanOptionWriteOverride.setChecked(checked);
        scanOptionWriteOverride.setLabel(getString(R.string.write_override_if_exist));
        if (Settings.vibrateEnabled) {
            scanOptionWriteOverride.setEnabled(true);
        } else {
            scanOptionWriteOverride.setEnabled(false);
        }
        items.add(scanOptionWriteOverride);

        items.add(getString(R.string.options));
        ListRow listRowRate = new ListRow();
        listRowRate.setIcon(getResources().getDrawable(R.drawable.icon_star_black));
        listRowRate.setTitle(getString(R.string.rate_app));
        items.add(listRowRate);

        ListRow listRowDownloadMore = new ListRow();
        listRowDownloadMore.setIcon(getResources().getDrawable(R.drawable.icon_download_black));
        listRowDownloadMore.setTitle(getString(R.string.download_more));
        items.add(listRowDownloadMore);

        ListRow listRowFeedback = new ListRow();
        listRowFeedback.setIcon(getResources().getDrawable(R.drawable.icon_email_black));
        listRowFeedback.setTitle(getString(R.string.feedBack));
        items.add(listRowFeedback);

        items.add(getString(R.string.more));
        ListRow listRowPrivacyPolicy = new ListRow();
        listRowPrivacyPolicy.setIcon(getResources().getDrawable(R.drawable.icon_privacy_policy));
        listRowPrivacyPolicy.setTitle(getString(R.string.privacy_policy));
        items.add(listRowPrivacyPolicy);

        ListRow listRowAboutUs = new ListRow();
        listRowAboutUs.setIcon(getResources().getDrawable(R.drawable.icon_info));
        listRowAboutUs.setTitle(getString(R.string.about_us));
        items.add(listRowAboutUs);

        SettingsAdapter settingsAdapter = new SettingsAdapter(MySetting.this, items);
        // The adapter and layout manager are set only after every row has been added.
        recyclerView.setAdapter(settingsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private int measureScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the default display's current metrics, so the width follows the orientation at the
        // time of the call.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        return screenWidth;
    }

    private void setupNavigation(Bundle savedInstanceState) {
        SpaceNavigationView spaceNavigationView = findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));
        spaceNavigationView.setBackgroundColor(Color.WHITE);
        spaceNavigationView.setCentreButtonIcon(R.drawable.icon_home);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        // Marks index 1, the settings item, as current; index 0 is the utilities item handled in
        // onItemClick.
        spaceNavigationView.changeCurrentItem(1);
        spaceNavigationView.setInActiveCentreButtonIconColor(Color.WHITE);

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                if (itemIndex == 0){
                    // Example: with the counter at 3 or more, going to utilities resets it to 0,
                    // marks the interstitial as tried, starts ToolActivity and then shows the
                    // interstitial if it is ready. Below 3, it just switches screens.
                    if (Settings.navigationCount >= 3) {
                        Settings.navigationCount = 0;
                        Settings.interstitialTried = true;
                        Intent toolActivity = new Intent(getApplicationContext(), ToolActivity.class);
                        startActivity(toolActivity);
                        InterstitialAdHelper.getInstance().showIfReady();
                        finish();
                    } else {
                        Intent toolActivity = new Intent(getApplicationContext(), ToolActivity.class);
                        startActivity(toolActivity);
                        finish();
                    }
                }
            }

            @Override
            public void onCentreButtonClick() {
                // Returning home through the centre button also counts toward the interstitial
                // threshold.
                Settings.navigationCount +=1;
                finish();
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
    }

    private void initViews() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        recyclerView = findViewById(R.id.rv_settings);

        items = new ArrayList<>();
        populateSettings();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
        setupNavigation(savedInstanceState);

        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        SettingBannerAds.getInstance().loadBanners(this);
        // Load an interstitial once the screen counter reaches three
        Settings.navigationCount +=1;
        // Example: a counter at 2 on entry becomes 3 above, so the ad is loaded here and can be
        // shown on the next utilities tap.
        if (Settings.navigationCount >= 3) {
            InterstitialAdHelper.getInstance().loadAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
