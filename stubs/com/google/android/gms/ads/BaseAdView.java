// Stand-in for the Google Mobile Ads SDK (not served here): a banner that serves no ads and stays
// an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad is requested or shown.
    }
}
