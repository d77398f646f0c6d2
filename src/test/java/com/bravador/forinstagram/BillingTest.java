/*
 * Checks what a purchase update leaves behind when it reaches the splash screen's listener
 * directly. It looks at the static flag, the stored preference and the database record keyed by
 * the device's ANDROID_ID. setUp resets shared state, builds the splash, sets the device id and
 * then pulls the private listener out by reflection, so each test starts unpurchased. The success
 * test also relaunches through LaunchTest to show the record restores the purchase.
 */
package com.bravador.forinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bravador.forinstagram.ui.SplashActivity;
import com.bravador.forinstagram.ui2.AppPreferences;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sample.tag.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private SplashActivity activity;
    private PurchasesUpdatedListener listener;

    @Before
    public void setUp() {
        LaunchTest.resetApp();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is set after the splash has started; the listener's database write still lands
        // under this id, as the success test reads it back from child "device-3".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-3");
        // The listener is private to the splash, so it is read by reflection and called directly,
        // without going through a billing client.
        listener = ReflectionHelpers.getField(activity, "purchaseListener");
    }

    private void update(int code) throws Exception {
        // The same unacknowledged purchase is passed for every response code, so only the code
        // decides the outcome.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-9\",\"purchaseTime\":1,\"purchaseState\":0,\"acknowledged\":false}", "sig");
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), Collections.singletonList(purchase));
    }

    @Test
    public void purchaseSetsTheFlagAndStoresTheUserForTheNextLaunch() throws Exception {
        update(BillingClient.BillingResponseCode.OK);
        assertTrue(AppConfig.isPurchased);
        assertTrue(AppPreferences.getInstance().isPurchased());
        String[] stored = new String[2];
        // The record is written asynchronously, so a value listener captures it and waitFor pumps
        // the looper until the order id has arrived.
        FirebaseDatabase.getInstance().getReference().child("device-3").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = (String) snapshot.child("purchaseOrderId").getValue();
                stored[1] = (String) snapshot.child("isPurchased").getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        LaunchTest.waitFor(() -> stored[0] != null);
        assertEquals("GPA.1", stored[0]);
        // The purchase state is stored as the string "true", not as a boolean.
        assertEquals("true", stored[1]);

        // A reinstall forgets the preference; the splash finds the device in the database again.
        AppPreferences.getInstance().setPurchased(false);
        AppConfig.isPurchased = false;
        // The real splash reads the record for device-3 and sets the flag again, even though the
        // preference was cleared.
        LaunchTest.launch();
        assertTrue(AppConfig.isPurchased);
    }

    @Test
    public void cancelledPurchaseLeavesTheFlagOff() throws Exception {
        update(BillingClient.BillingResponseCode.USER_CANCELED);
        assertFalse(AppConfig.isPurchased);
        assertFalse(AppPreferences.getInstance().isPurchased());
        // After the cancelled update, starting the purchase flow from the splash returns null
        // here.
        assertEquals(null, BillingActivity.launchPurchaseFlow(activity));
    }
}
