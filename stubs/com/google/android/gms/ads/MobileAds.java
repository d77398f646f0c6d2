// Stand-in for the ads SDK's MobileAds: there is no ad network here, so starting is immediate.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context) {
    }

    /** Calls the listener back at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The real SDK calls the listener back later, not before initialize returns.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
