// Stand-in for the ads SDK's RewardedAd: loads on the main thread; a show grants 1 "reward" and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, new RewardedAd(), callback);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        present(new Runnable() {
            @Override
            public void run() {
                // Always 1 of type "reward" here. The real amount and type come from the ad unit's
                // settings.
                listener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
        });
    }
}
