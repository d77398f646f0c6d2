// Stand-in for the material preferences library: a colour preference picked with the ColorPanel.
package com.yarolegovich.mp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrazo.vintagechroma.IndicatorMode;
import com.melrazo.vintagechroma.colormode.ColorMode;
import com.melrazo.vintagechroma.view.ColorPanel;
import com.yarolegovich.mp.util.Utils;

/** default_value is "#rrggbb" or a colour reference. A tap opens the ColorPanel; OK saves the colour. */
public class MaterialColorPreference extends AbsMaterialPreference {

    private final View swatch;
    private int color;

    public MaterialColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatch = new View(context);
        int size = Utils.dpToPixels(context, 32);
        addView(swatch, new LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    protected void load() {
        color = storageModule.getInt(key, Color.parseColor(defaultValue));
        swatch.setBackgroundColor(color);
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(getContext());
        ColorPanel panel = new ColorPanel(color, ColorMode.RGB, IndicatorMode.DECIMAL, getContext());
        panel.setSelectionListener(new ColorPanel.SelectionListener() {
            @Override
            public void onColorSelected(int selected) {
                color = selected;
                storageModule.saveInt(key, selected);
                swatch.setBackgroundColor(selected);
                dialog.dismiss();
            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
            }
        });
        dialog.setContentView(panel);
        dialog.show();
    }
}
