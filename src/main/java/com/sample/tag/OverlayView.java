/*
 * Draws a crop frame over the image: a translucent mask with a hole of the frame's shape, an
 * optional thirds grid, the border and, for fixed frames, L-shaped corners. refresh lays out
 * cropRect whenever the view is sized or the ratio changes, and every change runs cropRectListener
 * so the crop view can refit. Subclasses may move cropRect themselves, reporting through
 * notifyCropRectChanged and the dragging and resizing checks, which are always false here.
 */
package com.sample.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.sample.tag.config.TagConfig;
import com.sample.tag.util.TagUtils;

/**
 * The fixed crop frame, centred in the view at the config's aspect ratio: the overlay colour
 * outside it, its border and corners, and the grid inside it.
 */
@SuppressLint("ViewConstructor")
class OverlayView extends View {

    protected TagConfig config;
    /**
     * Held in this view's coordinates, which match the crop view's because the overlay fills its
     * parent.
     */
    protected RectF cropRect = new RectF();
    /**
     * When false, onDraw draws nothing.
     */
    protected boolean overlayEnabled = true;
    /**
     * Told when the frame was set or a gesture on it ended.
     */
    Runnable cropRectListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();
    private final DashPathEffect dash = new DashPathEffect(new float[] {TagUtils.dpToPx(4), TagUtils.dpToPx(4)}, 0);

    public OverlayView(Context context, TagConfig config) {
        super(context);
        applyConfig(config);
    }

    /**
     * Only stores the reference; the view reads the config live on each draw.
     */
    protected void applyConfig(TagConfig config) {
        this.config = config;
    }

    public boolean isDragging() {
        return false;
    }

    public boolean isResizing() {
        return false;
    }

    protected void notifyCropRectChanged() {
        if (cropRectListener != null) {
            cropRectListener.run();
        }
    }

    public void setCropRect(RectF bounds) {
        cropRect.set(bounds);
        notifyCropRectChanged();
        invalidate();
    }

    /**
     * Lays the frame out again: the largest rect of the ratio within 90% of the view, centred.
     */
    public void refresh() {
        float width = getWidth() * 0.9f;
        float height = getHeight() * 0.9f;
        // Skipped before the view has a size; onSizeChanged calls it again once it has one.
        if (width == 0 || height == 0) {
            return;
        }
        if (config.getAspectRatio() != Progress.UNSET) {
            float ratio = config.getAspectRatio().getFraction();
            // Example: a 1000x1600 view gives 900x1440. A ratio fraction of 1 is wider than 0.625,
            // so height becomes 900 and the frame is (50, 350, 950, 1250).
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        setCropRect(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!overlayEnabled) {
            return;
        }
        outside.reset();
        // With even-odd fill, the shape inside the full rect becomes a hole, so only the area
        // outside the frame is tinted.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (config.isOval()) {
            outside.addOval(cropRect, Path.Direction.CW);
        } else {
            outside.addRect(cropRect, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.getOverlayColor());
        canvas.drawPath(outside, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TagUtils.dpToPx(1));
        if (config.isDrawGrid()) {
            paint.setColor(config.getGridColor());
            paint.setPathEffect(config.isDashedGrid() ? dash : null);
            // Draws two lines each way, at one and two thirds of the frame.
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
            }
            // Reset so the border below is never dashed.
            paint.setPathEffect(null);
        }
        paint.setColor(config.getBorderColor());
        if (config.isOval()) {
            canvas.drawOval(cropRect, paint);
        } else {
            canvas.drawRect(cropRect, paint);
        }

        // SelectionView draws its own handles at the corners
        if (!config.isDynamicCrop()) {
            // Arms are 30% of the smaller minimum size, 12dp with the 40dp defaults; the signs
            // point each L into the frame.
            float arm = Math.min(config.getMinWidth(), config.getMinHeight()) * 0.3f;
            config.getHandleDrawer().drawHandle(canvas, cropRect.left, cropRect.top, arm, arm);
            config.getHandleDrawer().drawHandle(canvas, cropRect.right, cropRect.top, -arm, arm);
            config.getHandleDrawer().drawHandle(canvas, cropRect.left, cropRect.bottom, arm, -arm);
            config.getHandleDrawer().drawHandle(canvas, cropRect.right, cropRect.bottom, -arm, -arm);
        }
    }
}
