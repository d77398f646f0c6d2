/*
 * Builds the "more" screen. onCreate inflates the layout, reads the device's Android ID and calls
 * initViews, which makes this activity the click listener for every card, shows the installed
 * version name and loads a banner ad. Every tap arrives in the single onClick, which dispatches on
 * view id to the privacy page, the store pages, sharing, an email composer, a tutorial video, the
 * Instagram account or the billing flow. deviceId is filled in onCreate before any click can
 * happen, so sendFeedbackEmail can always include it.
 */
package com.bravador.forinstagram.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravador.forinstagram.R;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.sample.tag.config.AppConfig;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {
    private AdView adView;
    /**
     * Android ID read in onCreate; it is used only in the feedback email body.
     */
    private String deviceId;


    /*AdRequest for Ads*/
    AdRequest adRequest = new AdRequest.Builder().build();

    /*
    * To initialise all views and event listeners
    * */
    private void initViews() {
        // Requires setContentView to have run first, or findViewById returns null and
        // setOnClickListener throws.
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.cv_privacy).setOnClickListener(this);
        findViewById(R.id.cv_feedback).setOnClickListener(this);
        findViewById(R.id.cv_more_apps).setOnClickListener(this);
        TextView tvVersion = findViewById(R.id.tv_version);
        showAppVersion(tvVersion);
        findViewById(R.id.cardTutorial).setOnClickListener(this);
        findViewById(R.id.cardRate).setOnClickListener(this);
        findViewById(R.id.cardShare).setOnClickListener(this);
        findViewById(R.id.cardFollow).setOnClickListener(this);
        // The ad request starts as soon as the views are wired, so adViewMore must exist in
        // activity_more.
        adView =  findViewById(R.id.adViewMore);
        adView.loadAd(adRequest);

    }




    /*
    * To send feedback to developer
    * */
    private void sendFeedbackEmail() {
        /*Intent to select email package*/
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
        // carries the recipient, subject and body extras.
        emailSelectorIntent.setData(Uri.parse("mailto:"));
        /*Intent to actually send email*/
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        /*Developer's email id*/
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PanoCrop - feedback/help");
        // The body lists OS level, device id, device name, model with product, and the AppConfig
        // purchase flag so a reply can be matched to the device; the user writes below the dashed
        // line.
        String messageBody = "Device Info:-";
        messageBody += "\n - OS API Level: " + Build.VERSION.SDK_INT;
        messageBody += "\n - Device Id: " + deviceId;
        messageBody += "\n - Device: " + Build.DEVICE;
        messageBody += "\n - Model (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
        messageBody += "\n - Pur: " + AppConfig.isPurchased;
        messageBody += "\n------Write below-------\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        emailIntent.setSelector(emailSelectorIntent);

        // If no app can handle the chooser, the ActivityNotFoundException is caught and a toast is
        // shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To show the current version on the More activity screen
     **/
    private void showAppVersion(TextView tvVersion) {
        try {
            // Shows text such as "V. 2.1" built from the package's versionName; if the lookup
            // fails, the stack trace is printed and the text view keeps its layout text.
            tvVersion.setText(String.format("V. %s", getPackageManager().getPackageInfo(getPackageName(), MODE_PRIVATE).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * To open YouTube app when it is installed or in a web browser
     * */
    private void openTutorialVideo() {
        /*Id of tutorial video on YouTube*/
        String videoId = "spgqKnthSCA";
        // The vnd.youtube scheme is handled only by the YouTube app; when nothing resolves it, the
        // ActivityNotFoundException switches to the browser URL for the same video id.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }


    /*
     * To handle all click events and launch next activity
     * */
    @Override
    public void onClick(View view) {
        // One listener serves every card and the Go Pro button; ids not matched below are ignored.
        if (view.getId() == R.id.cv_privacy) {
            String privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
            startActivity(viewIntent);
        } else if (view.getId() == R.id.cv_feedback) {
            sendFeedbackEmail();
        } else if (view.getId() == R.id.tv_back) {
            onBackPressed();
        }else if(view.getId() == R.id.btnGoPro) {
            // launchPurchaseFlow may return null; either way the result is only logged here.
            BillingResult billingResult = BillingActivity.launchPurchaseFlow(this);
            if (null != billingResult) {
                Log.e("billingResult______More " , billingResult.getResponseCode()+"");
            } else {
                Log.e("billingResult______Crop" , " NULL");
            }
        } else if (view.getId() == R.id.cardTutorial) {
            // The tutorial needs network, so an offline device gets a toast instead of a video.
            if(BillingActivity.isNetworkUnavailable(this)){
                Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
            }else {
                openTutorialVideo();
            }

        }else if(view.getId() == R.id.cv_more_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse( getResources().getString(R.string.my_store_url)));
            startActivity(intent);
        } else if (view.getId() == R.id.cardRate){
            // The store URL resource followed by this package name forms the listing link; the
            // share branch reuses the same link.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.store_url)+ getPackageName()) );
            startActivity(intent);
        } else if (view.getId() == R.id.cardShare) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the share target from this app's task
            // when the task is reset from the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.store_url)+ getPackageName());
            String title = "Share link!" ;
            Intent chooser = Intent.createChooser(shareIntent, title);
            startActivity(chooser);

        } else if(view.getId() == R.id.cardFollow){

            String url = getResources().getString(R.string.insta_account_url_web);
            String account = getResources().getString(R.string.insta_account_url) ;

            PackageManager manager = getPackageManager();
            // A non-null launch intent only shows that Instagram is installed; it is used as a
            // test, and the account URI is opened through ACTION_VIEW instead.
            Intent instaAppIntent = manager.getLaunchIntentForPackage("com.instagram.android");

            if(instaAppIntent != null){

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(account));
                startActivity(intent);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }


    }


    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Read before initViews, so deviceId is set before any click can build the feedback email.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        initViews();
        // Go Pro is wired here rather than in initViews; its background must be an
        // AnimationDrawable or the cast throws.
        Button button = findViewById(R.id.btnGoPro);
        button.setOnClickListener(this);
        AnimationDrawable frameAnimation = (AnimationDrawable) button.getBackground();
        // Fade durations are in milliseconds: 1000 ms to fade a frame in and 3000 ms to fade it
        // out.
        frameAnimation.setEnterFadeDuration(1000);
        frameAnimation.setExitFadeDuration(3000);
        frameAnimation.start();
    }
}
