// Stand-in for what the ads SDK's interstitial and rewarded ads share: loading and showing.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback contentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /**
     * Answers on the main thread: the ad, or an error when the ad unit id is empty.
     */
    protected static <T> void answerLoad(final String adUnitId, final T ad, final AdLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a null or empty ad unit id fails in this stub. The real SDK can also fail a
                // load for network or fill reasons.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Empty ad unit id"));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * The ad is shown and closed at once: showed, then the reward (when given), then dismissed.
     */
    protected void present(Runnable reward) {
        FullScreenContentCallback callback = contentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (reward != null) {
            reward.run();
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
