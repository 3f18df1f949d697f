// Stand-in for the Unity Ads SDK (not served here).
package com.unity3d.services.banners;

public class UnityBannerSize {
    /**
     * Size is discarded.
     */
    public UnityBannerSize(int width, int height) {
    }
}
