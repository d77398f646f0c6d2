/*
 * Home screen that shows a horizontal strip of three bundled images that scroll on their own, two
 * crop entries (panorama and grid), an ad button, a "more" link and a rate prompt, plus ads and an
 * in-app update check. Choosing a crop entry sets AppConfig flags and opens a system image picker,
 * requesting storage permission first below Android 10. The picked image goes to CropActivity
 * under request code 101. The result arrives through CropCallbackHelper as onCropSuccess, which
 * opens FinalActivity and may show an interstitial. The static recyclerView, cropLayout and
 * progressDialog let dismissLoadingAndShowContent undo the loading state set when a result with
 * code 1010 arrives.
 */
package com.bravador.forinstagram.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.bravador.forinstagram.CropActivity;
import com.bravador.forinstagram.R;
import com.bravador.forinstagram.adapter.GalleryAdapter2;
import com.bravador.forinstagram.ui2.AppPreferences;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.bravador.forinstagram.ui2.PermissionUtils;
import com.bravador.forinstagram.view.LoadingDialog;
import com.bravador.forinstagram.view.MessageDialog;
import com.sample.tag.config.AppConfig;
import com.sample.tag.crop.CropCallbackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CropGalleryActivity extends AppCompatActivity implements CropCallbackHelper.Callback, View.OnClickListener {
    /**
     * Asset file names handed to GalleryAdapter2; rebuilt from imageAssets on every
     * populateImageList call.
     */
    ArrayList<String> imageNames;
    /**
     * Static so the static dismissLoadingAndShowContent can reach it; it holds the view found by
     * the latest setupRecyclerView.
     */
    private static RecyclerView recyclerView;
    private LinearLayout panoramaCropLayout;
    private LinearLayout gridCropLayout;
    private View rootView;
    private CropCallbackHelper cropCallbackHelper;
    /**
     * Drives the auto-scroll; startAutoScroll cancels any previous timer before replacing it, so
     * only one timer ticks at a time.
     */
    CountDownTimer scrollTimer;
    private static LinearLayout cropLayout;
    /**
     * Created only when a result with code 1010 arrives; dismissed by a 101/101 result or by
     * dismissLoadingAndShowContent.
     */
    private static LoadingDialog progressDialog;
    private AdView adView;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    private boolean backPressedOnce = false;
    /**
     * Null until a load succeeds, and set back to null by every full-screen callback, so one
     * loaded ad is shown at most once; callers test for null and load with showAd true otherwise.
     */
    private InterstitialAd interstitialAd;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code for the in-app update flow, matched in onActivityResult.
     */
    private int updateRequestCode = 1110;
    private String[] imageAssets = {"img3.png", "img2.png", "img1.png"};

    /**
     * One request shared by the banner and every interstitial load.
     */
    AdRequest adRequest = new AdRequest
            .Builder()
            .build();

    /**
     * Besides styling the toolbar, registers this activity for crop callbacks; onDestroy
     * unregisters it.
     */
    private void setupToolbar() {
        cropCallbackHelper = new CropCallbackHelper();
        cropCallbackHelper.setCallback(this);
        cropCallbackHelper.register(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.title_crop_gallery);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
    }

    /**
     * Sets the layout manager before populateImageList attaches the adapter and starts scrolling.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        populateImageList();
    }

    private void loadBannerAd() {
        adView.loadAd(adRequest);
    }

    /**
     * Asks Play Core for update info asynchronously. Only when an update is available and the
     * immediate type is allowed does it start the full-screen update flow. Its outcome returns to
     * onActivityResult under updateRequestCode. A failed send is only printed, and a failed info
     * task has no listener, so the screen then carries on.
     */
    private void checkAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.

                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                CropGalleryActivity.this,
                                updateRequestCode);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Runs on every resume and empties the AAPanoCrop folder on external storage. After each
     * delete it broadcasts a media-scan intent for that path so media indexes can drop the entry.
     * Any exception is logged and swallowed, so resume still completes.
     */
    private void deleteTempFiles() {
        try {
            File delDirs = new File(Environment.getExternalStorageDirectory(), "/AAPanoCrop/");
            if (delDirs.isDirectory()) {
                String[] filenames = delDirs.list();
                // File.list() returns null on an I/O error, so both null and an empty folder skip
                // the loop.
                if (filenames != null && filenames.length > 0) {
                    for (String filename : filenames) {
                        new File(delDirs, filename).delete();
                        Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        broadcastIntent.setData(Uri.fromFile(new File(delDirs, filename)));
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("_____DELETE FILE EXCEPTION: ", "" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Routes the panorama, grid, ad and "more" layouts to onClick, and finds the banner view used
     * by loadBannerAd.
     */
    private void initViews() {
        rootView = findViewById(R.id.container);
        cropLayout = findViewById(R.id.llCrop);
        gridCropLayout = findViewById(R.id.llGridCrop);
        panoramaCropLayout = findViewById(R.id.llPanoramaCrop);
        LinearLayout llAd = findViewById(R.id.llAd);
        View moreLayout = findViewById(R.id.ll_more);
        moreLayout.setOnClickListener(this);
        panoramaCropLayout.setOnClickListener(this);
        llAd.setOnClickListener(this);
        gridCropLayout.setOnClickListener(this);
        adView = findViewById(R.id.adView);
    }

    /**
     * Each callback nulls interstitialAd, so a shown or failed ad is never reused and the next
     * request starts a fresh load. After a dismissal, non-purchasers get a new banner.
     */
    private void setInterstitialCallbacks() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("_____onAdDismissedFullScreenContent ", "The ad was dismissed.");
                interstitialAd = null;
                if (!AppConfig.isPurchased) {
                    loadBannerAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("_____onAdFailedToShowFullScreenContent ", "The ad failed to show.");
                interstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                interstitialAd = null;
                Log.d("_____onAdShowedFullScreenContent ", "The ad was shown.");
            }
        });
    }

    /**
     * Static so it can be called without a reference to this activity. It needs onCreate to have
     * run, because cropLayout and recyclerView are not null-checked. It reverses the hiding done
     * for result code 1010.
     */
    public static void dismissLoadingAndShowContent() {
        if (progressDialog != null)
            progressDialog.dismiss();
        cropLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCropFailure(Throwable e) {
        // Shows the throwable's message inside the crop-failed string, anchored to the root view.
        Snackbar.make(rootView, getString(R.string.msg_crop_failed, e.getMessage()), Snackbar.LENGTH_LONG).show();
    }


    /**
     * Each call builds a new list and adapter, then restarts the auto-scroll.
     */
    public void populateImageList() {
        imageNames = new ArrayList<>();
        Collections.addAll(imageNames, imageAssets);
        GalleryAdapter2 adapter = new GalleryAdapter2(CropGalleryActivity.this, imageNames);
        recyclerView.setAdapter(adapter);
        startAutoScroll();
    }

    /**
     * Routing: picker 1101 with OK starts the crop; 101 with result 101 closes the loading dialog;
     * a non-OK update result shows a toast. Every other request code reaches the last branch,
     * where result 1010 shows a non-cancelable loading dialog and hides the content before passing
     * to super. Only that branch calls super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1101 && resultCode == RESULT_OK) {
            // On an OK picker result, data is expected to carry the chosen image's Uri.
            startCropActivity(data.getData());
        } else if (requestCode == 101 && resultCode == 101) {
            if (progressDialog != null)
                progressDialog.dismiss();
        } else if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (resultCode == 1010) {
                // A new dialog replaces the static reference each time, so later dismissals act on
                // the newest one.
                progressDialog = new LoadingDialog(CropGalleryActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setCancelable(false);
                progressDialog.show();
                cropLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag and shows the toast; a press at 1.5 s exits; a
        // press at 2.5 s arrives after the reset and only shows the toast again.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(CropGalleryActivity.this, "Press again to exit.", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Loads asynchronously. On failure it calls itself again with the same showAd, so loading
     * repeats until one load succeeds. On success it stores the ad, attaches the callbacks and
     * shows the ad only if showAd was true.
     */
    private void loadInterstitialAd(boolean showAd) {

        InterstitialAd.load(
                this,
                getResources().getString(R.string.full_ad_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("_____onAdFailedToLoad ", loadAdError.getMessage());
                        interstitialAd = null;
                        loadInterstitialAd(showAd);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.e("_____onAdLoaded ", "onAdLoaded");
                        // Callbacks are attached before any show, so the nulling in them applies
                        // to this ad.
                        setInterstitialCallbacks();
                        // The load answers later, so an ad that was asked for is shown here.
                        if (showAd) {
                            Log.e("_____Showing full ad", " SHOW AD");
                            interstitialAd.show(CropGalleryActivity.this);
                        }
                    }
                });
    }

    /**
     * The panorama and grid branches differ only in AppConfig.isPanoramaCrop and in which layout
     * they disable. Clearing skipFullAd lets onCropSuccess show an interstitial later. Disabling
     * the tapped layout for 2000 ms blocks a quick second tap from opening a second picker.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llPanoramaCrop) {
            if (BillingActivity.isNetworkUnavailable(CropGalleryActivity.this)) {
                Toast.makeText(CropGalleryActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                AppConfig.skipFullAd = false;
                openImagePicker();
                // Setting this after openImagePicker is enough, because the picker result arrives
                // later on the same thread.
                AppConfig.isPanoramaCrop = true;
                panoramaCropLayout.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panoramaCropLayout.setEnabled(true);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.llGridCrop) {
            if (BillingActivity.isNetworkUnavailable(CropGalleryActivity.this)) {
                Toast.makeText(CropGalleryActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
            } else {
                AppConfig.skipFullAd = false;
                openImagePicker();
                AppConfig.isPanoramaCrop = false;
                gridCropLayout.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridCropLayout.setEnabled(true);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.llAd) {
            // Shows a loaded ad right away; otherwise it loads one with showAd true so it appears
            // when the load finishes.
            if (interstitialAd != null) {
                interstitialAd.show(CropGalleryActivity.this);
            } else {
                Log.e("Initializing full ad", " SHOW AD");
                loadInterstitialAd(true);
            }
        } else if (v.getId() == R.id.ll_more) {
            startActivity(new Intent(CropGalleryActivity.this, MoreActivity.class));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_gallery2);
        // setupRecyclerView only touches recyclerView, so it can run before initViews. Offline,
        // the update check, banner and interstitial preload are all skipped.
        setupRecyclerView();
        initViews();
        setupToolbar();
        handleRatePrompt();
        if (BillingActivity.isNetworkUnavailable(CropGalleryActivity.this)) {
            Toast.makeText(CropGalleryActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            checkAppUpdate();

            if (!AppConfig.isPurchased) {
                loadBannerAd();
            }

            // Preloads without showing, so an ad is usually ready by the first crop.
            loadInterstitialAd(false);
        }
    }

    // Counts app opens and shows the rate dialog on selected counts.
    private void handleRatePrompt() {
        Log.e("LOG________PREF: ", "" + AppPreferences.getInstance().getOpenedAppCount());
        // Both branches add one to the stored count, e.g. 0 becomes 1 and 5 becomes 6. The dialog
        // appears only when the new count is 3, 6, 10, 15, 20, 30 or 40, so a count of 41 or more
        // never shows it.
        if (AppPreferences.getInstance().getOpenedAppCount() == 0) {
            AppPreferences.getInstance().setOpenedAppCount(1);
        } else {
            AppPreferences.getInstance().setOpenedAppCount(AppPreferences.getInstance().getOpenedAppCount() + 1);
        }

        if (AppPreferences.getInstance().getOpenedAppCount() == 3
                || AppPreferences.getInstance().getOpenedAppCount() == 6
                || AppPreferences.getInstance().getOpenedAppCount() == 10
                || AppPreferences.getInstance().getOpenedAppCount() == 15
                || AppPreferences.getInstance().getOpenedAppCount() == 20
                || AppPreferences.getInstance().getOpenedAppCount() == 30
                || AppPreferences.getInstance().getOpenedAppCount() == 40) {
            MessageDialog rateDialog = new MessageDialog(CropGalleryActivity.this, "rate");
            rateDialog.setCanceledOnTouchOutside(true);
            rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            rateDialog.setCancelable(true);
            rateDialog.show();
        }
    }

    /**
     * Request code 101 ties in with the 101/101 branch of onActivityResult, which closes the
     * loading dialog.
     */
    private void startCropActivity(@NonNull Uri uri) {
        startActivityForResult(CropActivity
                        .createIntent(CropGalleryActivity.this, uri),
                101);
    }

    /**
     * Below Android 10 (Q) without write permission, it only requests the permission with code 9;
     * onRequestPermissionsResult calls this method again if the permission is granted. Otherwise
     * it opens a chooser for openable images, whose result returns under 1101.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openImagePicker() {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!PermissionUtils.hasPermission(CropGalleryActivity.this, permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{permission}, 9);
        } else {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.title_choose_image)), 1101);
        }
    }

    /**
     * Posted to the RecyclerView so it runs after layout. A 10000 ms timer ticking every 10 ms
     * scrolls 1 px per tick, at most about 1000 px in all, then jumps back to the first item. It
     * runs once per populateImageList call and does not loop.
     */
    private void startAutoScroll() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollTimer != null)
                    scrollTimer.cancel();
                scrollTimer = new CountDownTimer(10000, 10) {
                    public void onTick(long millisUntilFinished) {
                        recyclerView.scrollBy(1, 0);
                    }

                    public void onFinish() {
                        recyclerView.scrollToPosition(0);
                    }
                }.start();
            }
        });
    }

    /**
     * Unregistering pairs with the register in setupToolbar. Cancelling the timer stops ticks that
     * would scroll the view after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cropCallbackHelper.unregister(this);
        scrollTimer.cancel();
    }

    /**
     * Only request code 9 with a non-empty result is handled here; everything else goes to super.
     * A grant reopens the picker. On denial, a "true" from shouldShowRequestPermissionRationale
     * gets the "Alert" dialog and a "false" gets "Permission Alert". Below Android 6 (M) the
     * rationale path is always taken.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults != null && grantResults.length > 0 && requestCode == 9) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showRationale = true;
                }
                if (showRationale) {
                    MessageDialog rationaleDialog = new MessageDialog(CropGalleryActivity.this, "Alert");
                    rationaleDialog.setCanceledOnTouchOutside(true);
                    rationaleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    rationaleDialog.setCancelable(true);
                    rationaleDialog.show();
                } else {
                    MessageDialog settingsDialog = new MessageDialog(CropGalleryActivity.this, "Permission Alert");
                    settingsDialog.setCanceledOnTouchOutside(false);
                    settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    settingsDialog.setCancelable(true);
                    settingsDialog.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs each time the screen returns, including after the crop and result screens, so temp
     * crops are cleared then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("SCREEN RESUMED !!!!!!!", "#########");
        deleteTempFiles();
    }

    /**
     * The Uri goes to FinalActivity through its static field, while ratio, width and height travel
     * as extras. Request 1031 falls into the last branch of onActivityResult. Unless the user has
     * purchased or skipFullAd is set, the ad is shown now, or loaded with showAd true when none is
     * ready.
     */
    @Override
    public void onCropSuccess(Uri uri, int ratio, int width, int height) {
        FinalActivity.croppedUri = uri;
        Intent intentCropResult = new Intent(CropGalleryActivity.this, FinalActivity.class);
        intentCropResult.putExtra("ratio", ratio);
        intentCropResult.putExtra("width", width);
        intentCropResult.putExtra("height", height);
        startActivityForResult(intentCropResult, 1031);
        if (!AppConfig.isPurchased) {
            if (!AppConfig.skipFullAd) {
                if (interstitialAd != null) {
                    interstitialAd.show(CropGalleryActivity.this);
                } else {
                    Log.e("_____Initializing full ad", " SHOW AD");
                    loadInterstitialAd(true);
                }
            }
        }
    }
}
