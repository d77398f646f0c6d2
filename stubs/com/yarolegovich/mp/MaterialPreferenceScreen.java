// Stand-in for the material preferences library: the vertical container of preference views.
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yarolegovich.mp.io.StorageModule;

public class MaterialPreferenceScreen extends LinearLayout {

    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Hands the module to every preference view inside this screen, at any depth. */
    public void setStorageModule(StorageModule storageModule) {
        setStorageModule(this, storageModule);
    }

    private static void setStorageModule(ViewGroup group, StorageModule storageModule) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsMaterialPreference) {
                ((AbsMaterialPreference) child).setStorageModule(storageModule);
            } else if (child instanceof ViewGroup) {
                setStorageModule((ViewGroup) child, storageModule);
            }
        }
    }
}
