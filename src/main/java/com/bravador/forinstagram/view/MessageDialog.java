/*
 * A title-less dialog whose message and OK label depend on a type string given by the caller,
 * matched case-insensitively. On OK, the same type picks the action: opening the store listing,
 * copying a caption and opening Instagram, or opening this app's system settings page. Types with
 * no matching branch keep the layout's default texts, and OK only closes the dialog.
 */
package com.bravador.forinstagram.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravador.forinstagram.R;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {

    private Button okButton;
    private Button cancelButton;
    private TextView messageView;
    /**
     * The empty default matches no branch; a value passed to the constructor must not be null, or
     * equalsIgnoreCase throws in onCreate.
     */
    private String type = "";
    private Activity activity;

    public MessageDialog(Activity activity, String type) {
        super(activity);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        messageView = findViewById(R.id.text_dialog);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Alert and Permission Alert share the message but differ in the OK label; only PRO
        // FEATURE makes the cancel button visible.
        if(type.equalsIgnoreCase("rate")){
            messageView.setText(R.string.rate_string);
            okButton.setText(R.string.Rate);
        }else if(type.equalsIgnoreCase("save")){
            messageView.setText(R.string.saved_string);
            okButton.setText(R.string.open_instagram);
        } else if(type.equalsIgnoreCase("Alert")){
            messageView.setText(R.string.storage_permission_string);
            okButton.setText(R.string.OK);
        }else if(type.equalsIgnoreCase("Permission Alert")){
            messageView.setText(R.string.storage_permission_string);
            okButton.setText(R.string.goToSettings);
        } else if(type.equalsIgnoreCase("PRO FEATURE")){
            messageView.setText(R.string.pro_ratio_string);
            okButton.setText(R.string.watchAd);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.upgrade);
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_ok:
                // PRO FEATURE and Alert have no OK action here and only dismiss.
                if (type.equalsIgnoreCase("rate")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                } else if (type.equalsIgnoreCase("save")) {
                    ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The caption is copied so the user can paste it into a post; the toast reads
                    // it back from the clipboard.
                    ClipData data = ClipData.newPlainText("label", "@example_user #example_tag #panorama");
                    manager.setPrimaryClip(data);
                    Toast.makeText(activity, "Copied " + manager.getPrimaryClip().getItemAt(0).getText(), Toast.LENGTH_SHORT).show();
                    // Without Instagram installed, the market URI opens its store page instead.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    if (intent == null){
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"));
                    }
                    activity.startActivity(intent);
                } else if (type.equalsIgnoreCase("Permission Alert")){
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI selects this app's detail page in system settings, where
                    // storage permission can be granted.
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    getContext().startActivity(intent);
                }
            case R.id.btn_cancel:
                dismiss();
                break;
        }
        dismiss();
    }
}
