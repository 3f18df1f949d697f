/*
 * onCreate builds the list from saved or default items, sets up the bottom bar and loads banners.
 * A shared counter in Settings counts visits: onCreate and the centre button each add one, and
 * onCreate asks for an interstitial to be loaded once the counter reaches three. The settings item
 * resets the counter to zero only after it has reached three. For example, from 0, opening this
 * screen, leaving by the centre button and opening it again take the counter to 3 and load the ad,
 * and the next tap on settings shows it.
 */
package com.seldevan.scancard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.seldevan.scancard.ads.InterstitialAdController;
import com.seldevan.scancard.ads.ToolBannerAds;
import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.billing.ListItem;
import com.seldevan.scancard.billing.Settings;
import com.seldevan.scancard.billing.ToolAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools screen: a list of dial shortcuts kept in AppPreferences, with a bottom navigation bar.
 */
public class ToolActivity extends AppCompatActivity {

    /**
     * While no list is saved yet, the default shortcuts from the resources are used and saved.
     */
    private List<ListItem> loadItems() {
        AppPreferences preferences = new AppPreferences(this);
        // A null list means nothing has been saved yet. A saved empty list is returned as it is,
        // and the defaults are not restored.
        List<ListItem> items = preferences.getListItems();
        if (items == null) {
            items = new ArrayList<>();
            String[] names = getResources().getStringArray(R.array.tool_names);
            String[] values = getResources().getStringArray(R.array.tool_values);
            // Names and values are paired by index, so the two resource arrays must share their
            // order. The names array sets the count, so values must be at least as long.
            for (int i = 0; i < names.length; i++) {
                ListItem item = new ListItem();
                item.setName(names[i]);
                item.setValue(values[i]);
                items.add(item);
            }
            // Saving the defaults makes the next call read them from preferences instead of
            // building them again.
            preferences.saveList(items);
        }
        return items;
    }

    private void setupNavigation(Bundle savedInstanceState) {
        SpaceNavigationView spaceNavigationView = findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        spaceNavigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));
        spaceNavigationView.setBackgroundColor(Color.WHITE);
        spaceNavigationView.setCentreButtonIcon(R.drawable.icon_home);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        // Marks the tools item, index 0, as current, since this screen is that item.
        spaceNavigationView.changeCurrentItem(0);
        spaceNavigationView.setInActiveCentreButtonIconColor(Color.WHITE);

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Index 1 opens MySetting and closes this screen. Once the counter has reached
                // three, it is reset to 0 and an interstitial is shown if ready.
                if (itemIndex == 1) {
                    if (Settings.navigationCount >= 3) {
                        Settings.navigationCount = 0;
                        // Records in Settings that an interstitial was tried, whether or not
                        // showIfReady has an ad to show.
                        Settings.interstitialTried = true;
                        startActivity(new Intent(getApplicationContext(), MySetting.class));
                        InterstitialAdController.getInstance().showIfReady();
                    } else {
                        startActivity(new Intent(getApplicationContext(), MySetting.class));
                    }
                    // Both branches finish this screen, so it is not kept behind the settings
                    // screen.
                    finish();
                }
            }

            @Override
            public void onCentreButtonClick() {
                // Leaving by the centre button also counts toward the three, and then this screen
                // is closed.
                Settings.navigationCount += 1;
                finish();
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        RecyclerView recyclerView = findViewById(R.id.rv_tools);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadItems may write the defaults to preferences on first use, before the adapter gets
        // the list.
        recyclerView.setAdapter(new ToolAdapter(loadItems()));
        setupNavigation(savedInstanceState);

        ToolBannerAds.getInstance().loadBanners(this);
        // Load an interstitial once the screen counter reaches three
        Settings.navigationCount += 1;
        // The counter is read after the increment, so the opening that brings it to three loads
        // the ad. Every later opening loads again until the settings item resets the counter.
        if (Settings.navigationCount >= 3) {
            InterstitialAdController.getInstance().loadAd(this);
        }
    }
}
