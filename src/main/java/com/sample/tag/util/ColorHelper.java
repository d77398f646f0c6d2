/*
 * Resolves color resource ids to ARGB ints through ContextCompat, using the Context given at
 * construction.
 */
package com.sample.tag.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorHelper {

    private final Context context;

    public ColorHelper(Context context) {
        this.context = context;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
