/*
 * Activity that connects to Google Play Billing for one in-app product and records completed
 * purchases. onCreate starts the Mobile Ads SDK, builds one static BillingClient and opens its
 * connection. When setup succeeds, it queries the product details and keeps them in a static field
 * that launchPurchaseFlow needs. Results of the purchase flow reach purchaseListener, which sets
 * the purchased flag in AppPreferences and AppConfig. It then passes each purchase to
 * handlePurchase, which acknowledges new purchases and writes a record to Firebase Realtime
 * Database under the device's Android ID.
 */
package com.bravador.forinstagram.ui2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravador.forinstagram.model.UserModel;
import com.sample.tag.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BillingActivity extends AppCompatActivity {

    /**
     * Static, so the client and its connection outlive any single activity instance; it is bound
     * to the purchaseListener of the instance that built it.
     */
    private static BillingClient billingClient;
    /**
     * Root reference of the default Firebase database, set in onCreate and used by savePurchase to
     * store and read records.
     */
    private DatabaseReference databaseReference;
    /**
     * Last product returned by querySkuDetails; stays null until that asynchronous query
     * completes, and launchPurchaseFlow does nothing while it is null.
     */
    private static SkuDetails skuDetails;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this);
        // Both calls start the Mobile Ads SDK; this second call only adds a completion callback,
        // and that callback is empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Skipped when an earlier instance already built the client, so setup and the connection
        // attempt run at most once while the class stays loaded.
        if (billingClient == null) {
            setupBillingClient();
        }

        if(databaseReference == null) {
            Log.e("_____DB REFERENCE "," INITIALIZED");
            databaseReference = FirebaseDatabase.getInstance().getReference();
        }

    }

    /**
     * A missing active network, or one that is not yet connected, counts as unavailable; querying
     * it needs the network-state permission.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork == null || !activeNetwork.isConnected();
    }

    /**
     * Returns null without starting anything when offline or when product details have not
     * arrived. Otherwise it returns the result of launching the flow. A non-null skuDetails means
     * billingClient exists, because details are only queried after setup succeeds. The context
     * must be an Activity, since it is cast for launchBillingFlow.
     */
    public static BillingResult launchPurchaseFlow(Context context) {
        if (isNetworkUnavailable(context)) {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (skuDetails == null) {
            Log.e("BA_IN_APP " + " Billing SKU IS NULL", " skuDetails");
            return null;
        }
        BillingFlowParams.Builder b = BillingFlowParams.newBuilder();
        b.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = b.build();


         BillingResult responseCode = billingClient.launchBillingFlow((Activity) context, flowParams);
        Log.e("BA_IN_APP Billing responseCode",""+responseCode.getResponseCode()+" debug message"+responseCode.getDebugMessage());

        return responseCode;
    }

    /**
     * An OK result with a non-null list and ITEM_ALREADY_OWNED both set the purchased flag in
     * preferences and AppConfig. Only the OK case passes purchases on, and the flag is set before
     * handlePurchase checks each purchase's state. Cancel, ERROR and DEVELOPER_ERROR show a toast;
     * any other code is only logged.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            final int billingResponseCode = billingResult.getResponseCode();

            Log.e("BA_IN_APP "+" on purchase updated ", ""+ billingResponseCode);

            if (billingResponseCode == BillingClient.BillingResponseCode.OK && list != null) {
                AppPreferences.getInstance().setPurchased(true);
                AppConfig.isPurchased=true;
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                Log.e("BA_IN_APP Already Owned ", ""+ billingResponseCode);
                AppPreferences.getInstance().setPurchased(true);
                AppConfig.isPurchased=true;

            } else if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                Log.e("BA_IN_APP USER_CANCELED ", ""+ billingResponseCode);
                Toast.makeText(BillingActivity.this, "Payment cancelled.", Toast.LENGTH_SHORT).show();

            } else if (billingResponseCode == BillingClient.BillingResponseCode.ERROR
                    || billingResponseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                {

                    Log.e("BA_IN_APP ERROR ", ""+ billingResponseCode);
                    Toast.makeText(BillingActivity.this, "In case of money deducted from account, please contact us.", Toast.LENGTH_LONG).show();
                }
            } else {

                Log.e("BA_IN_APP BillingResponseCode ELSE", ""+ billingResponseCode);
            }
        }
    };

    /**
     * Pending purchases are enabled before build() so the client accepts them, and results go to
     * this instance's purchaseListener.
     */
    private void setupBillingClient() {
        Log.e("_____Ad set up", " Billing Client");
        BillingClient.Builder builder = BillingClient.newBuilder(BillingActivity.this);
        builder.setListener(purchaseListener);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        startBillingConnection();
    }

    private void startBillingConnection() {
        // The result arrives asynchronously. Only OK goes on to query product details, so after
        // any other code skuDetails stays null and purchases cannot be launched.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects the client.
                Log.e("BA_IN_APP "+" Billing TAG_INAPP", "Billing service disconnected.");

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                String message = "";
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("BA_IN_APP "+" Billing TAG_INAPP", "Setup Billing Done");
                    querySkuDetails();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    message += "USER_CANCELED";
                    Log.e("BA_IN_APP "+" Billing TAG_INAPP", message);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    message += "SERVICE_UNAVAILABLE";
                    Log.e("BA_IN_APP "+" Billing TAG_INAPP", message);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    message += "BILLING_UNAVAILABLE";
                    Log.e("BA_IN_APP "+" Billing TAG_INAPP", message);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    message += "ITEM_NOT_OWNED";
                    Log.e("BA_IN_APP "+" Billing TAG_INAPP", message);
                }
            }
        });
    }

    /**
     * Asks asynchronously for the details of one in-app product id.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        List<String> skuList = new ArrayList<>();
        skuList.add("remove_add_full_access");
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {

                // If several entries come back, the last one is kept; an empty list leaves
                // skuDetails as it was.
                for (SkuDetails skuDetails1 : skuDetailsList) {
                    skuDetails = skuDetails1;
                    Log.v("BA_IN_APP "+" Billing TAG_INAPP", "skuDetailsList :" + skuDetails1.getSku() +" DESC."+skuDetails1.getDescription());
                }
            }
        });
    }

    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            Log.e("BA_IN_APP  ACKNOWLEDGE PURCHASE RESPONSE", ""+billingResult.toString());
        }
    };

    void handlePurchase(Purchase purchase) {
        // Only purchases that are purchased and not yet acknowledged are acknowledged and saved.
        // Already acknowledged, pending and unspecified purchases are only logged.
        if (purchase.getPurchaseState() == 1) { //PurchaseState.PURCHASED

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams.Builder params =
                        AcknowledgePurchaseParams.newBuilder();
                params.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgeParams = params.build();
                // The acknowledgement runs asynchronously and savePurchase does not wait for it,
                // so the record is written whether or not the acknowledgement succeeds.
                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);


                Log.e("BA_IN_APP " , "PAYLOAD: " + purchase.getDeveloperPayload() + " " + purchase.getOrderId() +
                        ", TOKEN: " + purchase.getPurchaseToken() + ", TIME: " + purchase.getPurchaseTime());
                savePurchase(purchase);
                try {

                    // Formats the current UTC time only for the log line below; the value is not
                    // used anywhere else.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String gmtTime = dateFormat.format(Calendar.getInstance().getTime());
                    Log.e("CURRENT DATE TIME:_______", "" + gmtTime);
                } catch (Exception e) {
                    Log.e("______ ERROR WHILE GET CURRENT DATE TIME", " BASEACTIVITY");
                    e.printStackTrace();
                }
            } else {
                Log.e("is BA_IN_APP " +" isAcknowledged? ", "" + purchase.isAcknowledged());
            }

        }
        else if (purchase.getPurchaseState() == 2) {//PurchaseState.PENDING

            Log.e("BA_IN_APP  PurchaseState.PENDING ", "while purchase is cancelled after some time");
        }
        else if (purchase.getPurchaseState() == 0) {//PurchaseState.UNSPECIFIED_STATE

            Log.e("BA_IN_APP  PurchaseState.UNSPECIFIED_STATE ", " ");
        }
    }

    /**
     * Stores a UserModel with the device's Android ID, status "true", order id, purchase token and
     * a UTC timestamp under that Android ID, replacing whatever was stored there. It then
     * registers a read listener on the database root.
     */
    private void savePurchase(Purchase purchase) {
        String purchaseStatus = "true";
        String orderID = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        final String androidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Date currentDateTime = null;
        SimpleDateFormat dateFormat = null;

        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            currentDateTime = Calendar.getInstance().getTime();
        } catch (Exception e) {
            Log.e("______ ERROR WHILE GET CURRENT DATE TIME", " BASE ACTIVITY");
            e.printStackTrace();
        }

        // The timestamp uses the yyyy-MM-dd HH:mm:ss pattern in UTC with US locale digits,
        // whatever the device's own zone and language.
        UserModel model = new UserModel(androidID, purchaseStatus, orderID, purchaseToken, "" + dateFormat.format(currentDateTime));

        // Stores the purchase under this device's id
        databaseReference.child(androidID).setValue(model)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("______" + "onFailure ", "Value is: " + e.getLocalizedMessage());
                    }
                });

        // This listener watches the whole root and stays registered after the method returns, so
        // it fires once now and again on every later change. Each call to savePurchase adds
        // another listener.
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
                Log.e("______" + "onCancelled ", "Failed to read value.", databaseError.toException());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads the purchaseTime child under this device's entry; getValue() gives null
                // when that child does not exist.
                String value = (String) dataSnapshot.child(androidID).child("purchaseTime").getValue();
                Log.d("______" + "onDataChange ", "Value is: " + value);
            }
        });
    }
}
