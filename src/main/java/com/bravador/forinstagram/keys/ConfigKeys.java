/*
 * Reads the preference key strings from string resources once into an eagerly built singleton,
 * whose public final fields other code uses to look up settings.
 */
package com.bravador.forinstagram.keys;

import android.content.Context;
import android.content.res.Resources;

import com.bravador.forinstagram.App;
import com.bravador.forinstagram.R;

public class ConfigKeys {
    /**
     * Built when the class is first loaded, so App.getAppContext() must already return a context
     * by then; if it returns null, class initialization fails at getResources().
     */
    private static final ConfigKeys instance = new ConfigKeys( App.getAppContext());

    public static ConfigKeys getInstance() {
        return instance;
    }

    /**
     * Private, so the instance above is the only one; every key comes from the resources of the
     * context it is given.
     */
    private ConfigKeys(Context context) {
        final Resources res = context.getResources();
        cornerColorKey = res.getString(R.string.key_corner_color);
        borderColorKey = res.getString(R.string.key_border_color);
        gridColorKey = res.getString(R.string.key_grid_color);
        overlayColorKey = res.getString(R.string.key_overlay_color);
        dynamicCropKey = res.getString(R.string.key_dynamic_crop);
        drawGridKey = res.getString(R.string.key_draw_grid);
        dashedGridKey = res.getString(R.string.key_dashed_grid);
        cropShapeKey = res.getString(R.string.key_crop_shape);
        scaleGestureKey = res.getString(R.string.key_enable_scale_gesture);
        translateGestureKey = res.getString(R.string.key_enable_translate_gesture);
        scaleKey = res.getString(R.string.key_scale);
        saveFormatKey = res.getString(R.string.key_save_format);
        qualityKey = res.getString(R.string.key_quality);

    }

    /**
     * Each field is assigned once in the constructor and is final, so the key strings cannot
     * change after the class is loaded.
     */
    public final String cornerColorKey;
    public final String borderColorKey;
    public final String gridColorKey;
    public final String overlayColorKey;
    public final String dynamicCropKey;
    public final String drawGridKey;
    public final String dashedGridKey;
    public final String cropShapeKey;
    public final String scaleGestureKey;
    public final String translateGestureKey;
    public final String scaleKey;
    public final String saveFormatKey;
    public final String qualityKey;

}
