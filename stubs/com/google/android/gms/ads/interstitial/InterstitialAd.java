// Stand-in for the ads SDK's InterstitialAd: loads on the main thread, shows and closes at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        // The ad is dismissed before show returns. The real ad stays up until the user closes it.
        present(null);
    }
}
