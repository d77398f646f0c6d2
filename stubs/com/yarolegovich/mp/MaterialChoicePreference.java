// Stand-in for the material preferences library: a preference choosing one string of an array.
package com.yarolegovich.mp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/** entries="@array/..." lists the choices; the chosen entry string is saved. */
public class MaterialChoicePreference extends AbsMaterialPreference {

    private final String[] entries;
    private final TextView valueView;

    public MaterialChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        entries = getResources().getStringArray(attrs.getAttributeResourceValue(null, "entries", 0));
        valueView = new TextView(context);
        addView(valueView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    protected void load() {
        valueView.setText(storageModule.getString(key, defaultValue));
    }

    private void showDialog() {
        int checked = Arrays.asList(entries).indexOf(valueView.getText().toString());
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storageModule.saveString(key, entries[which]);
                        valueView.setText(entries[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
