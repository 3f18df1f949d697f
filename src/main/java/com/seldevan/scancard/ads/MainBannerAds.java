/*
 * Loads a 320x50 Unity banner into the main screen's container and, if that banner fails, falls
 * back to a StartApp banner in a second container. loadBanners records the activity and looks up
 * both containers, then returns early with no ad when either Settings flag is true. Both
 * containers start hidden: the Unity listener reveals its own container on load, or on failure
 * builds the StartApp banner, whose listener shows or hides that container. hideBanner and
 * showBanner toggle the outer wrapper around both containers.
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

public class MainBannerAds {
    private static MainBannerAds instance;
    private LinearLayout startAppContainer;
    private LinearLayout unityContainer;
    public Activity activity;

    public MainBannerAds() {
    }

    public static MainBannerAds getInstance() {
        if (instance == null) {
            instance = new MainBannerAds();
        }
        return instance;
    }

    /**
     * Needs loadBanners to have run first, because activity stays null until then. It hides the
     * wrapper, not the two inner containers.
     */
    public void hideBanner() {
        activity.findViewById(R.id.llContainerBannerAdsMain).setVisibility(View.GONE);
    }

    public void loadBanners(Activity activity) {
        this.activity = activity;
        // The containers are looked up before the flag check, so the fields refer to this
        // activity's views even when no ad is loaded.
        this.startAppContainer = activity.findViewById(R.id.startapp_banner_container_main);
        this.unityContainer = this.activity.findViewById(R.id.unity_banner_container_main);
        if (Settings.vibrateEnabled || Settings.autoSave) {
            return;
        }

        // Both containers start hidden, so nothing appears until a listener reports which network
        // supplied an ad.
        startAppContainer.setVisibility(View.GONE);
        unityContainer.setVisibility(View.GONE);

        BannerView bannerView = new BannerView(activity, activity.getString(R.string.unity_banner_main),
                new UnityBannerSize(320, 50));
        bannerView.load();

        // The Unity view is added before its load completes; its container stays GONE until
        // onBannerLoaded.
        unityContainer.addView(bannerView);

        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                unityContainer.setVisibility(View.VISIBLE);
                // Keeps the fallback container hidden when Unity succeeds.
                startAppContainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                // Fall back to a StartApp banner when the Unity banner fails
                Banner startAppBannerAd = new Banner(MainBannerAds.this.activity);
                // The container stays GONE until onReceiveAd, so an empty fallback slot never
                // shows.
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
                // Placing the fallback banner in the layout here; visibility is left to the
                // listener above.
                startAppContainer.addView(startAppBannerAd);
            }

            @Override
            public void onBannerClick(BannerView bannerView) { /* Not Required */ }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) { /* Not Required */ }
        });
    }

    public void showBanner() {
        // Also needs loadBanners first. It shows the wrapper even if both inner containers are
        // still GONE, for example when either Settings flag caused loadBanners to return early.
        activity.findViewById(R.id.llContainerBannerAdsMain).setVisibility(View.VISIBLE);
    }

}
