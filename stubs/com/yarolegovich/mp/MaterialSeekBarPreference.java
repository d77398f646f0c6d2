// Stand-in for the material preferences library: an int preference set with a SeekBar between min and max.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

/** min="..." max="..." default_value="..."; every user move saves min + progress. */
public class MaterialSeekBarPreference extends AbsMaterialPreference {

    private final int min;
    private final SeekBar seekBar;
    private final TextView valueView;

    public MaterialSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = Integer.parseInt(attr(attrs, "min"));
        seekBar = new SeekBar(context);
        seekBar.setMax(Integer.parseInt(attr(attrs, "max")) - min);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        addView(valueView);
    }

    @Override
    protected void load() {
        seekBar.setOnSeekBarChangeListener(null);
        int value = storageModule.getInt(key, Integer.parseInt(defaultValue));
        seekBar.setProgress(value - min);
        valueView.setText(String.valueOf(value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(min + progress));
                if (fromUser)
                    storageModule.saveInt(key, min + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
