// Stand-in for the Google Mobile Ads SDK (not served here): events of a full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /** The ad was dismissed. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The ad was shown. */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
