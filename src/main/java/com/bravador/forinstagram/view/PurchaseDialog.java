/*
 * A title-less dialog offering to purchase, watch an ad or decline. It reports the choice to a
 * PurchaseListener as a string resource id and always dismisses itself.
 */
package com.bravador.forinstagram.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bravador.forinstagram.CropActivity;
import com.bravador.forinstagram.R;

public class PurchaseDialog extends Dialog implements View.OnClickListener {

    private Button purchaseNowButton;
    private Button noThanksButton;
    private Button watchAdButton;
    private PurchaseListener listener;

    /**
     * The second CropActivity is stored as the PurchaseListener, so CropActivity must implement
     * that interface.
     */
    public PurchaseDialog(CropActivity cropActivity, CropActivity listener) {
        super(cropActivity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_dialog);
        purchaseNowButton = findViewById(R.id.btnPurchaseNow);
        noThanksButton = findViewById(R.id.btnNoThanks);
        watchAdButton = findViewById(R.id.btnWatchAd);

        purchaseNowButton.setOnClickListener(this);
        noThanksButton.setOnClickListener(this);
        watchAdButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if(id == R.id.btnPurchaseNow){
            // R.string.upgrade and R.string.watchAd serve as option codes; No thanks sends nothing
            // and only dismisses.
            listener.onOptionSelected(R.string.upgrade);

        }else if(id == R.id.btnWatchAd){

            listener.onOptionSelected(R.string.watchAd);
        }

        dismiss();

    }

    public interface PurchaseListener{
       /**
        * response is the string resource id of the chosen option.
        */
       void onOptionSelected(int response);
    }
}
