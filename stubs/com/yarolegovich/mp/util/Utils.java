// Stand-in for the material preferences library: its dp conversion helper.
package com.yarolegovich.mp.util;

import android.content.Context;

public class Utils {

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
