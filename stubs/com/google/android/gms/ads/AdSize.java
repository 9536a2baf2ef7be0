// Stand-in for the Google Mobile Ads SDK (not served here): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored adaptive banner size for the given width: about an eighth of it, 50 to 90 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, Math.max(50, Math.min(90, widthDp / 8)));
    }
}
