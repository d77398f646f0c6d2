// Stand-in for the material preferences library: the base of its preference views (a title and a control).
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yarolegovich.mp.io.StorageModule;
import com.yarolegovich.mp.util.Utils;

/**
 * Reads the non-namespaced attributes key, title and default_value; the tag is the key. Subclasses add
 * their control and show their value in load(), which runs when the screen hands over the storage module.
 */
abstract class AbsMaterialPreference extends LinearLayout {

    protected final String key;
    protected final String defaultValue;
    protected StorageModule storageModule;

    AbsMaterialPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dpToPixels(context, 16);
        setPadding(padding, padding, padding, padding);
        key = attr(attrs, "key");
        defaultValue = attr(attrs, "default_value");
        setTag(key);
        TextView title = new TextView(context);
        title.setText(attr(attrs, "title"));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The attribute as text; a resource reference (string, colour, integer, bool) is resolved. */
    protected String attr(AttributeSet attrs, String name) {
        int resId = attrs.getAttributeResourceValue(null, name, 0);
        if (resId == 0)
            return attrs.getAttributeValue(null, name);
        TypedValue value = new TypedValue();
        getResources().getValue(resId, value, true);
        return String.valueOf(value.coerceToString());
    }

    void setStorageModule(StorageModule storageModule) {
        this.storageModule = storageModule;
        load();
    }

    /** Reads the value through the storage module and shows it. */
    protected abstract void load();
}
