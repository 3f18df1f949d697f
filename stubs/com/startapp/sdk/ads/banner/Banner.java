// Stand-in for the StartApp ad SDK (not served here): an empty banner view whose load always
// ends in the no-fill callback, delivered on the main thread.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        // Here setting a listener reports failure; StartApp's banner can fill.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
