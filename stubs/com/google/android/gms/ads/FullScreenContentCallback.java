// Stand-in for the ads SDK's FullScreenContentCallback: the events of a shown full-screen ad.
package com.google.android.gms.ads;

/**
 * Unlike the real callback, this stub has no click or impression events.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
