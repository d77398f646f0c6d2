/*
 * Shows the splash layout, then after 3 seconds replaces itself with CropGalleryActivity. If the
 * stored preference does not yet record a purchase, it first subscribes to the Firebase database
 * root. When this device's Android ID appears among the root's child keys, it marks the app as
 * purchased. onCreate also copies the stored purchase flag into the shared AppConfig.isPurchased,
 * which other screens read.
 */
package com.bravador.forinstagram.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravador.forinstagram.R;
import com.bravador.forinstagram.ui2.AppPreferences;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.sample.tag.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BillingActivity {
    private String androidId ;
    /**
     * Collects the root's child keys; every data delivery appends all of them again.
     */
    List<String> purchasedUsers = new ArrayList<>();

    /*
    * To check whether this device's id is in the list of purchased ids
    * */
    private void checkPurchaseStatus() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // addValueEventListener keeps listening after the first read, so later changes to the root
        // run onDataChange again.
        database.getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot snap : dataSnapshot.getChildren()){
                    String ids = snap.getKey();
                    purchasedUsers.add(ids);
                }
                    Log.e("_____SPLASH DATA: ", "PURCHASE "+ purchasedUsers.contains(androidId));
                // A match sets both the in-memory flag and the stored preference; a missing ID
                // never clears either one.
                if(purchasedUsers.contains(androidId)){
                    AppConfig.isPurchased = true;
                    AppPreferences.getInstance().setPurchased(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });

    }

    /**
     * To start next activity after 3 seconds
     * */
    public void launchMainAfterDelay() {
        // Skips the network lookup once the preference already records a purchase.
        if(!AppPreferences.getInstance().isPurchased()){
            checkPurchaseStatus();
        }
        // The delay runs whether or not the lookup has answered, so a purchase found later only
        // updates the flags.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                /* Create an intent that will start the main activity. */
                Intent mainIntent = new Intent(SplashActivity.this,
                        CropGalleryActivity.class);
                startActivity(mainIntent);

                /* Finish splash activity so user cant go back to it. */
                SplashActivity.this.finish();
            }
        }, 3000);

    }

    /*
    * To initialise activity layout, views etc
    * */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Called before androidId is assigned; the listener reads androidId only when database
        // data arrives.
        launchMainAfterDelay();
         androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("_____ANDROID ID: ", androidId);
        // Loads the stored flag into AppConfig at start, before any database answer.
        AppConfig.isPurchased = AppPreferences.getInstance().isPurchased();
        Log.e("_____PURCHASED? ", AppConfig.isPurchased +"");
    }

}
