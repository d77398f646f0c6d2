// Stand-in for the material preferences library: a boolean preference shown as a switch.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

public class MaterialSwitchPreference extends AbsMaterialPreference {

    private final Switch switchView;

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchView = new Switch(context);
        addView(switchView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView.toggle();
            }
        });
    }

    @Override
    protected void load() {
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(storageModule.getBoolean(key, Boolean.parseBoolean(defaultValue)));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storageModule.saveBoolean(key, isChecked);
            }
        });
    }
}
