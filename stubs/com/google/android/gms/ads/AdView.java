// Stand-in for the ads SDK's banner AdView: a plain grey box reading "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView with fixed text stands in for the real AdView, which is a ViewGroup that fetches and
 * shows an ad.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFDDDDDD);
        setTextColor(0xFF333333);
    }

    /** The placeholder is always shown; there is nothing to fetch. */
    public void loadAd(AdRequest request) {
    }
}
