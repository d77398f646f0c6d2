/*
 * Wraps the default SharedPreferences in a lazily created singleton that stores two values:
 * whether the purchase was made and how many times the app was opened.
 */
package com.bravador.forinstagram.ui2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravador.forinstagram.App;

public class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences prefs;
    private String purchaseStatusKey = "purchase_status";
    private String openedAppCountKey = "openedAppCount";

    private AppPreferences(){
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /**
     * Created on the first call; later calls return the same object and preferences handle.
     */
    public static AppPreferences getInstance(){
        if (instance == null){
            instance = new AppPreferences();
        }
        return instance;
    }

    public int getOpenedAppCount(){
        // Returns 0 until a count has been stored.
        return prefs.getInt(openedAppCountKey,0);
    }


    public void setOpenedAppCount(int newCount){
       // apply() writes to disk in the background, but a later read through the same preferences
       // already sees the new value.
       prefs.edit().putInt(openedAppCountKey,newCount).apply();
    }


    public boolean isPurchased(){
        // Returns false until setPurchased has stored a value.
        return prefs.getBoolean(purchaseStatusKey,false);
    }

    public void setPurchased(boolean status){
        prefs.edit().putBoolean(purchaseStatusKey,status).apply();
    }

}
