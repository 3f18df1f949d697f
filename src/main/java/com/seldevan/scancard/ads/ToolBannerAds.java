/*
 * Puts a 320x50 Unity banner on the tool screen and, on a Unity load failure, tries a StartApp
 * banner in a separate container. loadBanners saves the activity and both containers, then returns
 * with no ads whenever either Settings flag is true. Otherwise both containers begin hidden, and
 * the callbacks reveal one: Unity's container when its banner loads, or StartApp's container when
 * the fallback receives an ad.
 */
package com.seldevan.scancard.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevan.scancard.R;
import com.seldevan.scancard.billing.Settings;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class ToolBannerAds {
    private static ToolBannerAds instance;
    public Activity activity;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;

    public ToolBannerAds() {
    }

    public static ToolBannerAds getInstance() {
        if (instance == null) {
            instance = new ToolBannerAds();
        }
        return instance;
    }

    public void loadBanners(Activity activity) {
        this.activity = activity;
        // Looked up before the flag check, so the fields refer to the latest activity even when
        // ads are skipped.
        this.startAppContainer = activity.findViewById(R.id.startapp_banner_container_tool);
        this.unityContainer = this.activity.findViewById(R.id.unity_banner_container_tool);
        if (Settings.vibrateEnabled || Settings.autoSave) {
            return;
        }

        // With both hidden at first, two failed loads leave nothing visible.
        startAppContainer.setVisibility(View.GONE);
        unityContainer.setVisibility(View.GONE);

        BannerView bannerView = new BannerView(activity, activity.getString(R.string.unity_banner_tool),
                new UnityBannerSize(320, 50));
        bannerView.load();

        // Attached before loading finishes; the container becomes visible only in onBannerLoaded.
        unityContainer.addView(bannerView);

        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                unityContainer.setVisibility(View.VISIBLE);
                // After a Unity success, the fallback container stays hidden.
                startAppContainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                // Fall back to a StartApp banner when the Unity banner fails
                Banner startAppBannerAd = new Banner(ToolBannerAds.this.activity);
                // The StartApp container is revealed only in onReceiveAd and stays GONE if no ad
                // arrives.
                startAppBannerAd.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        startAppBannerAd.showBanner();
                        startAppContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        startAppContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClick(View view) {
                        //Not-required callback function
                    }

                    @Override
                    public void onImpression(View view) {
                        //Not-required callback function
                    }
                });
                // Adds the fallback banner to its container, with its visibility set by the
                // listener above.
                startAppContainer.addView(startAppBannerAd);
            }

            @Override
            public void onBannerClick(BannerView bannerView) { /* Not Required */ }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) { /* Not Required */ }
        });
    }


}
