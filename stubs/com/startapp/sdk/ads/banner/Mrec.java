// Stand-in for the StartApp ad SDK (not served here): an empty 300x250 slot; no ad fills it.
package com.startapp.sdk.ads.banner;

import android.content.Context;

public class Mrec extends Banner {
    public Mrec(Context context) {
        super(context);
    }

    /**
     * Empty; requests no ad.
     */
    public void loadAd() {
    }
}
