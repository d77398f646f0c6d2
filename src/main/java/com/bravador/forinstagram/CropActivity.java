/*
 * Shows a crop screen for the image URI passed in, with crop settings read from a preference
 * screen through StorageModule. Tapping done either crops at once and returns result 1010, or,
 * when the chosen ratio is locked for a non-purchaser, opens a purchase dialog whose choice comes
 * back through onOptionSelected. Watching a rewarded ad loads one if none is ready, and a reward
 * earned before the ad closes leads to the same crop-and-finish path; upgrading starts the billing
 * flow. The ad callbacks share rewardedAd and rewardEarned, and back returns result 101 without
 * cropping.
 */
package com.bravador.forinstagram;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.bravador.forinstagram.adapter.AspectRatioAdapter;
import com.bravador.forinstagram.keys.StorageModule;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.bravador.forinstagram.view.PurchaseDialog;
import com.sample.tag.CropIwaView;
import com.sample.tag.config.AppConfig;
import com.yarolegovich.mp.MaterialPreferenceScreen;

public class CropActivity extends AppCompatActivity implements PurchaseDialog.PurchaseListener {

    private CropIwaView cropView;
    private StorageModule storageModule;
    private RewardedAd rewardedAd;

    /**
     * The URI travels under "img_uri", the key onCreate reads back as a Parcelable.
     */
    public static Intent createIntent(Context context, Uri imgUri){
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("img_uri", imgUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The title follows the same AppConfig panorama flag that chooses the ratio list in
        // AspectRatioAdapter.
        toolbar.setTitle(AppConfig.isPanoramaCrop ? R.string.select_panorama : R.string.select_grid);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Uri imgUri = getIntent().getParcelableExtra("img_uri");
        cropView = findViewById(R.id.crop_view);

        cropView.setImageUri(imgUri);

        MaterialPreferenceScreen prefScreen = findViewById(R.id.crop_preference_screen);
        // The same StorageModule instance is handed to the preference screen and later supplies
        // getCropConfig for every crop this activity performs.
        storageModule = new StorageModule(cropView, prefScreen);
        prefScreen.setStorageModule(storageModule);

        // Ads are preloaded only for non-purchasers; passing false keeps the loaded ad in
        // rewardedAd until the user asks to watch it.
        if(!AppConfig.isPurchased) {
            loadRewardAd(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.done) {

            // isRatioSupported is true only for a locked ratio while nothing is purchased, so only
            // then is the crop gated behind the dialog.
            if(AspectRatioAdapter.isRatioSupported()) {
                PurchaseDialog dialog = new PurchaseDialog(this, this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(true);
                dialog.show();
            } else {
                // Crop first, then hand the launching intent back with a marker extra and code
                // 1010; the dismissal callback repeats these exact steps after a rewarded ad.
                cropView.crop(storageModule.getCropConfig());
                Intent data = getIntent();
                data.putExtra("123", "456");
                setResult(1010, data);
                finish();
            }
        }

        // The return value is super's for every item, done included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back reuses the launching intent with a different marker and code 101, so the caller can
        // tell a cancel from a finished crop (1010).
        Intent data = getIntent();
        data.putExtra("123","123");
        setResult(101, data);
        super.onBackPressed();
    }

    @Override
    public void onOptionSelected(int option) {
        // option is a string resource id from PurchaseDialog; with no ad ready, loading with true
        // makes the ad show as soon as it arrives.
        if(option == R.string.watchAd) {
            if(rewardedAd != null) {
                showRewardAd();
            } else {
                loadRewardAd(true);
            }
        } else if(option == R.string.upgrade) {
            // launchPurchaseFlow may return null; both outcomes are only logged and no crop
            // happens here.
            final BillingResult billingResult = BillingActivity.launchPurchaseFlow(this);
            if (billingResult != null) {
                Log.e("billingResult______Crop " , billingResult.getResponseCode() + "|| Message: " + billingResult.getDebugMessage());
            } else {
                Log.e("billingResult______Crop" , " NULL");
            }
        }
    }

    /**
     * Each call issues a fresh request; failure clears rewardedAd so the next watch request loads
     * again.
     */
    private void loadRewardAd(final boolean showOnLoad) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(CropActivity.this, getResources().getString(R.string.reward_ad_id),
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("Reward ad_______", loadAdError.getMessage());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.e("Reward ad_______", "onAdFailedToLoad");
                        // The full-screen callback is attached before any show, so dismissal can
                        // finish the crop.
                        setFullScreenCallback();
                        if(showOnLoad) {
                            showRewardAd();
                        }
                    }
                });
    }

    /**
     * Set only by the reward listener and read on dismissal; nothing in this class resets it to
     * false.
     */
    private boolean rewardEarned = false;
    private void setFullScreenCallback() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.e("Reward ad_______", "Ad was shown.");
                // Clearing on show makes each loaded ad single-use; the next watch request loads a
                // new one.
                rewardedAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e("Reward ad_______", "Ad failed to show.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                if(rewardEarned) {
                    cropView.crop(storageModule.getCropConfig());
                    Intent data = getIntent();
                    data.putExtra("123", "456");
                    setResult(1010, data);
                    finish();
                } else {
                    Toast.makeText(CropActivity.this, "You dismissed ad earlier to win free trial.", Toast.LENGTH_SHORT).show();
                }
                Log.e("Reward ad_______", "Ad was dismissed.");
            }
        });
    }

    private void showRewardAd() {
        // show relies on setFullScreenCallback having run, which onAdLoaded does before any show.
        rewardedAd.show(CropActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                Log.e("Reward ad_______", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                Toast.makeText(CropActivity.this, "EARNED FREE TRIAL.", Toast.LENGTH_SHORT).show();
                Log.e("Reward ad_______", "EARNED: " + rewardAmount + " rewardType:" + rewardType);
                rewardEarned = true;

            }
        });
    }
}
