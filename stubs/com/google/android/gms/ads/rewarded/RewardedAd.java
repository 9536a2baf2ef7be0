// Stand-in for the Google Mobile Ads SDK (not served here): a rewarded ad that shows nothing and
// grants its reward at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    /** Answers onAdLoaded on the main thread; no connection is opened. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shown, rewarded, then dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem());
        callback.onAdDismissedFullScreenContent();
    }
}
