/*
 * Draws the L-shaped corner marks of a fixed crop frame with a 3dp stroke, for OverlayView.
 */
package com.sample.tag.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sample.tag.config.TagConfig;
import com.sample.tag.util.TagUtils;

/**
 * Draws a frame corner as an L in the config's corner colour.
 */
public class HandleDrawer {

    private final TagConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HandleDrawer(TagConfig config) {
        this.config = config;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TagUtils.dpToPx(3));
    }

    /**
     * The arms start at (x, y) and reach offsetX and offsetY inward.
     */
    public void drawHandle(Canvas canvas, float x, float y, float offsetX, float offsetY) {
        // The colour is set on every call, so corner colour changes show on the next draw. At the
        // top-right corner offsetX is negative, so the horizontal arm runs left.
        paint.setColor(config.getCornerColor());
        canvas.drawLine(x, y, x + offsetX, y, paint);
        canvas.drawLine(x, y, x, y + offsetY, paint);
    }
}
