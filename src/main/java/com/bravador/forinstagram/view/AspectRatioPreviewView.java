/*
 * Draws one aspect-ratio choice: a rectangle shaped by a Progress value, with a label such as
 * "4:5" (progress:max) underneath. setAspectRatio and onSizeChanged recompute the rectangle once
 * both a ratio and a non-zero size exist, and onDraw strokes the rectangle and the label. Ratios
 * listed in ratioSpec get a " PRO" suffix unless AppConfig.isPurchased is set, and every check
 * also writes AppConfig.proRatio. setSelected swaps the border colour, and onDraw picks the text
 * colour.
 */
package com.bravador.forinstagram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.bravador.forinstagram.R;
import com.sample.tag.Progress;
import com.sample.tag.config.AppConfig;
import com.sample.tag.util.ColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AspectRatioPreviewView extends View {


    private boolean selected;
    private final int selectedColor;
    private final int notSelectedColor;
    private final int textColor;
    private final int textColorSelected;
    private Rect textBounds;
    private float centerX;
    private RectF ratioBounds;
    private Progress ratio;
    private Paint textPaint;
    private Paint borderPaint;
    /**
     * Entries are matched as exact strings against "progress:max", so "3:4" matches but "6:8" does
     * not.
     */
    String ratioSpec = "3:4,3:5,5:1,6:1,7:1,8:1,9:1,10:1";
    List<String> ratioList = new ArrayList<>(Arrays.asList(ratioSpec.split(",")));

    public AspectRatioPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBounds = new Rect();
        ColorHelper colorHelper = new ColorHelper(getContext());
        selectedColor = colorHelper.getColor(R.color.colorAccent);
        notSelectedColor = colorHelper.getColor(R.color.aspectRatioNotSelected);
        textColor = colorHelper.getColor(R.color.aspectRatioText);
        textColorSelected = colorHelper.getColor(R.color.aspectRatioTextSelected);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(notSelectedColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels for the screen density.
        borderPaint.setStrokeWidth(com.yarolegovich.mp.util.Utils.dpToPixels(getContext(), 2));
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 12 sp, so the label follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, display));
        textPaint.setColor(textColor);
    }

    private void updateRatioBounds() {
        String ratioString = getAspectRatioString();
        boolean isPro = isProRatio(ratioString);

        String proText ;
        if(isPro){
            proText = ratioString + " PRO";
        } else {
            proText = ratioString;
        }

        // Only the first ratioString.length() characters are measured, so the bounds cover the
        // ratio text without the suffix.
        textPaint.getTextBounds(proText, 0, ratioString.length(), textBounds);
        // Height is reduced by 1.2 label heights to leave a strip for the text below the
        // rectangle.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight() - 1.2F * textBounds.height());
        float xRadius, yRadius;
        // Parsed as max < progress, or (isFull and the area narrower than tall). Those cases fit
        // the rectangle to 80% of the width, and the rest fit it to 80% of the height. Example: an
        // area 100 by 108 in the height branch gives yRadius 43.2 and xRadius 43.2 times
        // getFraction().
        if (ratio.getMax() < ratio.getProgress() || ratio.isFull() && bounds.width() < bounds.height()) {
            xRadius = 0.5F * (0.8F * bounds.width());
            yRadius = xRadius / ratio.getFraction();
        } else {
            xRadius = 0.5F * (0.8F * bounds.height()) * ratio.getFraction();
            yRadius = 0.5F * (0.8F * bounds.height());
        }
        // The rectangle is centred in the area above the label.
        ratioBounds = new RectF(bounds.centerX() - xRadius,
                bounds.centerY() - yRadius,
                bounds.centerX() + xRadius,
                bounds.centerY() + yRadius);
    }


    /*
    * To check for pro only aspect ratios
    * */
    private boolean isProRatio(String ratio) {
        // Each call overwrites the shared AppConfig.proRatio with whether this ratio is listed,
        // regardless of purchase; the last view checked wins.
        AppConfig.proRatio = ratioList.contains(ratio);
        if(AppConfig.isPurchased){
            /*Purchased users see no PRO ratios*/
            return false;
        }
        return ratioList.contains(ratio) ;
    }

    /*Fetches user choose aspect  ratio*/
    private String getAspectRatioString() {
        // Gives an empty label before setAspectRatio has been called.
        if (ratio == null) {
            return "";
        } else {
            // Locale.US keeps ASCII digits, so the string matches ratioList entries on any device
            // locale.
            return String.format(Locale.US, "%d:%d", ratio.getProgress(), ratio.getMax());
        }
    }


    public Progress getRatio() {
        return ratio;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until updateRatioBounds has run with both a ratio and a size.
        if (ratioBounds != null) {
            canvas.drawRect(ratioBounds, borderPaint);
            String ratioString = getAspectRatioString();
            boolean isPro = isProRatio(ratioString);

            String proText ;
            if(isPro){
                proText = ratioString + " PRO";
            } else {
                proText = ratioString;
            }
            textPaint.getTextBounds(proText, 0, ratioString.length(), textBounds);
            if (this.selected) {
                textPaint.setColor(textColorSelected);
            } else {
                textPaint.setColor(textColor);
            }
            // x shifts left by 0.5 of the measured ratio width for plain labels, or by 1.3 for PRO
            // labels, since the measured bounds exclude " PRO". The baseline sits half a text
            // height above getBottom().
            canvas.drawText(isProRatio(ratioString)? ratioString + " PRO":ratioString,
                    centerX - textBounds.width() *  (isPro? 1.3F:0.5F),
                    getBottom() - textBounds.height() * 0.5F,
                    textPaint);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for the label's x position in onDraw.
        centerX = 0.5f * w;
        if (ratio != null) {
            updateRatioBounds();
        }
    }

    public void setAspectRatio(Progress aspectRatio) {
        this.ratio = aspectRatio;
        // Before layout, width and height are zero; onSizeChanged computes the bounds later.
        if (getWidth() != 0 && getHeight() != 0) {
            updateRatioBounds();
        }
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        borderPaint.setColor(selected ? selectedColor : notSelectedColor);
        invalidate();
    }
}
