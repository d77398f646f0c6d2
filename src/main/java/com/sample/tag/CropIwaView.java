/*
 * Displays a downsampled copy of a picked image behind a crop overlay and keeps it covering the
 * frame. imageMatrix maps bitmap pixels to view coordinates and is changed by pinch, drag,
 * setScale and refits. drawMatrix is what onDraw uses: it is copied from imageMatrix, or animated
 * toward it after a gesture. The overlay reports frame changes through cropRectListener, which
 * refits or snaps the image. crop maps the frame back to full-image pixels and does decoding,
 * cutting and writing on a new thread.
 */
package com.sample.tag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.bravador.forinstagram.ui2.AnimationHelper;
import com.sample.tag.config.TagConfig;
import com.sample.tag.config.TagSaveConfig;
import com.sample.tag.crop.CropCallbackHelper;
import com.sample.tag.util.MatrixMeasurer;
import com.sample.tag.util.TagUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image under a crop frame. The image pinch-zooms and drags (each when the config allows)
 * and snaps back to cover the frame; crop cuts the frame's region out of the image at the image's
 * own resolution.
 */
public class CropIwaView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Zoom limit, as a multiple of the scale at which the image just covers the frame.
     */
    private static final float MAX_SCALE = 3;

    /**
     * Shared with StorageModule through getConfig; edits take effect on the next applyConfig.
     */
    private final TagConfig config = new TagConfig();
    private final MatrixMeasurer measurer = new MatrixMeasurer();
    private final ScaleGestureDetector scaleDetector;
    private OverlayView overlay;

    private Uri imageUri;
    /**
     * The image decoded at about screen size for display; imageWidth is the image's own width.
     */
    private Bitmap bitmap;
    private int imageWidth;
    /**
     * Where the image is, which gestures and crops use; drawMatrix trails it while a snap animates.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * False until the image sits at the frame's covering scale. A new image or ratio clears it, so
     * the next frame change recentres the image instead of snapping it.
     */
    private boolean fitted;
    /**
     * Compared by reference with the config's ratio, so the frame is re-laid only when the object
     * changes.
     */
    private Progress frameRatio;
    private float lastX, lastY;

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Zooms about the fingers' focus point without limits; snapIntoFrame clamps the result
            // on release.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (config.isScaleEnabled()) {
                    float factor = detector.getScaleFactor();
                    imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    showMatrix();
                }
                return true;
            }
        });
        addOverlay();
    }

    public TagConfig getConfig() {
        return config;
    }

    private void addOverlay() {
        // Dynamic crop uses SelectionView, otherwise the fixed OverlayView; either one reports
        // frame changes to onCropRectChanged.
        overlay = config.isDynamicCrop() ? new SelectionView(getContext(), config) : new OverlayView(getContext(), config);
        overlay.cropRectListener = new Runnable() {
            @Override
            public void run() {
                onCropRectChanged();
            }
        };
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Applies changes of the config: the overlay type (dynamic crop or not), the frame's ratio
     * (the image is fitted to the new frame) and the drawing.
     */
    public void applyConfig() {
        if (config.isDynamicCrop() != overlay instanceof SelectionView) {
            removeView(overlay);
            addOverlay();
        }
        if (frameRatio != config.getAspectRatio()) {
            frameRatio = config.getAspectRatio();
            // Clearing fitted before refresh makes the coming frame change recentre the image at
            // its covering scale rather than animate a snap.
            fitted = false;
            overlay.refresh();
        }
        overlay.invalidate();
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes no pixels and only fills outWidth and outHeight; imageWidth
            // keeps the full width, which crop uses to scale back.
            options.inJustDecodeBounds = true;
            decode(options);
            imageWidth = options.outWidth;
            options.inSampleSize = 1;
            // Halves the size while it stays at least the screen's
            DisplayMetrics screen = getResources().getDisplayMetrics();
            // Example: a 4320x7680 image on a 1080x1920 screen passes at 2 and at 4 but not at 8
            // (540 wide), so it decodes at 1080x1920. A 4000x3000 image stays at 1.
            while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                    && options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decode(options);
            fitted = false;
            onCropRectChanged();
        } catch (IOException e) {
            // Unreadable input is reported as a failed crop, and bitmap keeps any earlier image.
            CropCallbackHelper.onCropFailure(getContext(), e);
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // A new stream is opened per pass; try-with-resources closes it.
        try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The image's zoom, from 0 (it just covers the frame) to 1 (MAX_SCALE times that).
     */
    public float getScale() {
        // Example: a covering scale of 0.5 and a matrix scale of 1.0 give (2 - 1) / 2 = 0.5.
        return fitted ? (measurer.getScale(imageMatrix) / minScale() - 1) / (MAX_SCALE - 1) : 0;
    }

    public void setScale(float scale) {
        if (fitted) {
            // Goes from the current scale to the one getScale would report as the argument. With a
            // covering scale of 0.5, setScale(0.5) targets 0.5 * (1 + 0.5 * 2) = 1.0 about the
            // frame's centre, and inFrame then clamps and shifts it. This does nothing before
            // fitting.
            float factor = minScale() * (1 + scale * (MAX_SCALE - 1)) / measurer.getScale(imageMatrix);
            imageMatrix.postScale(factor, factor, overlay.cropRect.centerX(), overlay.cropRect.centerY());
            imageMatrix.set(inFrame(imageMatrix));
            showMatrix();
        }
    }

    private void onCropRectChanged() {
        // Both an image and a laid-out frame must exist; whichever arrives second does the first
        // fit.
        if (bitmap == null || overlay.cropRect.isEmpty()) {
            return;
        }
        if (fitted) {
            snapIntoFrame();
            return;
        }
        // Centred in the frame at the scale that just covers it
        float scale = minScale();
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(overlay.cropRect.centerX() - scale * bitmap.getWidth() / 2,
                overlay.cropRect.centerY() - scale * bitmap.getHeight() / 2);
        fitted = true;
        showMatrix();
    }

    private float minScale() {
        // Takes the larger axis ratio so the image fills the frame on both axes: a 900x900 frame
        // over a 1080x1920 bitmap gives max(0.83, 0.47) = 0.83.
        return Math.max(overlay.cropRect.width() / bitmap.getWidth(), overlay.cropRect.height() / bitmap.getHeight());
    }

    /**
     * The matrix moved and scaled the least so that the image covers the frame within the zoom limits.
     */
    private Matrix inFrame(Matrix matrix) {
        RectF frame = overlay.cropRect;
        float scale = measurer.getScale(matrix);
        float target = TagUtils.clamp(scale, minScale(), minScale() * MAX_SCALE);
        Matrix result = new Matrix(matrix);
        result.postScale(target / scale, target / scale, frame.centerX(), frame.centerY());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        result.mapRect(image);
        // The scale is at least covering, so at most one edge per axis can leave a gap. With
        // frame.left 100 and image.left 120 the image moves by -20; otherwise a right edge short
        // of frame.right moves it right.
        result.postTranslate(
                image.left > frame.left ? frame.left - image.left : Math.max(0, frame.right - image.right),
                image.top > frame.top ? frame.top - image.top : Math.max(0, frame.bottom - image.bottom));
        return result;
    }

    private void snapIntoFrame() {
        // imageMatrix jumps to the target at once, so gestures and crops use the settled position
        // while drawMatrix animates from what is on screen.
        Matrix target = inFrame(imageMatrix);
        imageMatrix.set(target);
        // This view is the listener, so onAnimationUpdate copies each animated matrix into
        // drawMatrix.
        new AnimationHelper().animateMatrix(new Matrix(drawMatrix), target, this);
    }

    private void showMatrix() {
        drawMatrix.set(imageMatrix);
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        drawMatrix.set((Matrix) animation.getAnimatedValue());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, drawMatrix, null);
        }
    }

    /**
     * The overlay sees every touch first; the image gets those that neither drag nor resize the frame.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children get the event first, so the overlay's drag and resize state is current when it
        // is checked below.
        super.dispatchTouchEvent(event);
        if (bitmap == null || overlay.isDragging() || overlay.isResizing()) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        // Drags follow the centre of the fingers, without the one going up
        int action = event.getActionMasked();
        // On a pointer up, the remaining fingers' centre becomes lastX and lastY, so the next move
        // continues from where those fingers are.
        int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                x += event.getX(i);
                y += event.getY(i);
            }
        }
        int count = event.getPointerCount() - (up < 0 ? 0 : 1);
        x /= count;
        y /= count;
        if (action == MotionEvent.ACTION_MOVE && config.isTranslateEnabled()) {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            showMatrix();
        }
        // Updated on every event, including down, so the first move is measured from where the
        // touch began.
        lastX = x;
        lastY = y;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            snapIntoFrame();
        }
        return true;
    }

    /**
     * Cuts the frame's region out of the image at its own resolution, in the background, writes it
     * as saveConfig says and reports through CropCallbackHelper.
     */
    public void crop(final TagSaveConfig saveConfig) {
        // Everything the thread needs is captured now, so later changes to the view or config
        // don't affect this crop.
        RectF region = new RectF(overlay.cropRect);
        Matrix toBitmap = new Matrix();
        imageMatrix.invert(toBitmap);
        toBitmap.mapRect(region);
        // Example: a 4320-wide image shown as a 1080-wide bitmap gives 4, so bitmap x 100 becomes
        // image x 400.
        float toImage = imageWidth / (float) bitmap.getWidth();
        final Rect imageRegion = new Rect(Math.round(region.left * toImage), Math.round(region.top * toImage),
                Math.round(region.right * toImage), Math.round(region.bottom * toImage));
        final boolean oval = config.isOval();
        // A frame the handles resize freely has no fixed ratio.
        final Progress ratio = config.isDynamicCrop() ? Progress.UNSET : config.getAspectRatio();
        final Uri source = imageUri;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap image;
                    try (InputStream in = context.getContentResolver().openInputStream(source)) {
                        // Decodes the full image at its own resolution; the Throwable catch below
                        // also covers an OutOfMemoryError from this.
                        image = BitmapFactory.decodeStream(in);
                    }
                    // Rounding can reach past the image; intersect clips the rect to the image's
                    // bounds.
                    imageRegion.intersect(0, 0, image.getWidth(), image.getHeight());
                    Bitmap result = Bitmap.createBitmap(image, imageRegion.left, imageRegion.top,
                            imageRegion.width(), imageRegion.height());
                    if (oval) {
                        // Transparent outside the oval
                        Bitmap cut = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        new Canvas(cut).drawOval(new RectF(0, 0, cut.getWidth(), cut.getHeight()), paint);
                        result = cut;
                    }
                    try (OutputStream out = context.getContentResolver().openOutputStream(saveConfig.destination)) {
                        result.compress(saveConfig.format, saveConfig.quality, out);
                    }
                    CropCallbackHelper.onCropSuccess(context, saveConfig.destination, ratio);
                } catch (Throwable e) {
                    // Any failure in decoding, cutting or writing reaches the screen as a failure
                    // broadcast instead of ending the thread.
                    CropCallbackHelper.onCropFailure(context, e);
                }
            }
        }).start();
    }
}
