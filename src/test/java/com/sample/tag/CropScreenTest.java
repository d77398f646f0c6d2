/*
 * Runs the real crop screen on generated images and checks the cropped files, the view's rendering
 * and its touch handling. In setUp the test registers itself as the CropCallbackHelper callback,
 * so each finished crop reaches onCropSuccess, which stores the file URI and the reported ratio,
 * columns and rows. awaitCrop polls until that URI is set and then clears it for the next crop.
 * Settings are written through the activity's own StorageModule, fetched by reflection, so they
 * act on the live screen. Native graphics mode gives real pixels to compare.
 */
package com.sample.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bravador.forinstagram.CropActivity;
import com.bravador.forinstagram.LaunchTest;
import com.bravador.forinstagram.R;
import com.bravador.forinstagram.keys.ConfigKeys;
import com.bravador.forinstagram.keys.StorageModule;
import com.bravador.forinstagram.view.PurchaseDialog;
import com.sample.tag.config.AppConfig;
import com.sample.tag.crop.CropCallbackHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreenTest implements CropCallbackHelper.Callback {

    private CropActivity activity;
    private CropIwaView cropView;
    private StorageModule settings;
    /**
     * onCropSuccess sets this and awaitCrop resets it to null, so each wait sees only the next
     * crop.
     */
    private Uri cropped;
    /**
     * Holds the last reported ratio, columns and rows, in that order.
     */
    private int[] reported;
    /**
     * The event time advances by 20 ms per touch, so the events form one ordered gesture.
     */
    private long time;

    @Before
    public void setUp() {
        // Each test defaults to unpurchased panorama mode; tests that need grid or pro mode change
        // these before opening.
        AppConfig.isPurchased = false;
        AppConfig.isPanoramaCrop = true;
        CropCallbackHelper helper = new CropCallbackHelper();
        helper.setCallback(this);
        // The helper is registered on the application, so crops finished by any screen in this
        // test reach this instance.
        helper.register(RuntimeEnvironment.getApplication());
    }

    @Override
    public void onCropSuccess(Uri uri, int ratio, int width, int height) {
        cropped = uri;
        reported = new int[] {ratio, width, height};
    }

    @Override
    public void onCropFailure(Throwable e) {
        // Any crop failure fails the test at once.
        throw new AssertionError(e);
    }

    /** Opens the crop screen on a picked PNG: left half blue, right half red, top quarter green. */
    private void open(int width, int height) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Integer division is used: for 1200x800, blue covers x 0..600 and green covers y 0..200
        // across both halves.
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, width, height / 4, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(CropActivity.class,
                CropActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(file))).setup().get();
        cropView = activity.findViewById(R.id.crop_view);
        // This is the same StorageModule instance the screen reads, so saving a key here changes
        // the open screen.
        settings = ReflectionHelpers.getField(activity, "storageModule");
    }

    private void chooseRatio(int position) {
        RecyclerView list = activity.findViewById(R.id.aspect_ratio_list);
        // Clicking a list item selects that aspect ratio for the frame.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private File awaitCrop() throws InterruptedException {
        LaunchTest.waitFor(() -> cropped != null);
        File file = new File(cropped.getPath());
        // The URI is cleared so the next awaitCrop waits for a new result instead of returning
        // this one.
        cropped = null;
        return file;
    }

    private Bitmap crop() throws InterruptedException {
        // The crop runs with the current settings directly, skipping the Done menu and its result
        // code.
        cropView.crop(settings.getCropConfig());
        return BitmapFactory.decodeFile(awaitCrop().getPath());
    }

    private Bitmap render() {
        Bitmap shot = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(shot));
        return shot;
    }

    /** One MotionEvent on the crop view with a pointer at each x, y pair. */
    private void touch(int action, float... xy) {
        // Each pair becomes one pointer, with ids 0..n-1; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time is 0 while the event time rises by 20 ms per call. Index bits in the
        // action select which pointer goes down or up.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void cropAt(boolean panorama, int position, int width, int height, int cropWidth, int cropHeight) throws Exception {
        AppConfig.isPanoramaCrop = panorama;
        open(width, height);
        chooseRatio(position);
        shadowOf(activity).clickMenuItem(R.id.done);
        // The screen sets 1010 when Done starts the crop.
        assertEquals(1010, shadowOf(activity).getResultCode());
        Bitmap crop = BitmapFactory.decodeFile(awaitCrop().getPath());
        assertEquals(cropWidth, crop.getWidth());
        // The height may be off by one pixel because of rounding.
        assertEquals(cropHeight, crop.getHeight(), 1);
    }

    @Test
    public void doneCropsTheChosenFrameAtTheImagesResolution() throws Exception {
        // Position 1 in panorama mode is 3:1, so 1200 wide gives 1200/3 = 400 high, reported as
        // ratio 3 with 3 columns and 1 row.
        cropAt(true, 1, 1200, 800, 1200, 400);
        assertEquals("3:1 gives 3 strips", "[3, 3, 1]", java.util.Arrays.toString(reported));
        // On a portrait 800x1200 image the width limits the frame: 800/3 is about 266.7, which
        // rounds to 267.
        cropAt(true, 1, 800, 1200, 800, 267);
        // Position 3 in grid mode needs a purchase, as the last test shows, so the flag lets it
        // crop without the dialog.
        AppConfig.isPurchased = true;
        // For 3:4 on a 1200x800 image the height limits the frame: 800 * 3/4 = 600 wide.
        cropAt(false, 3, 1200, 800, 600, 800);
        assertEquals("3:4 gives 3 columns, 4 rows", "[0, 3, 4]", java.util.Arrays.toString(reported));
        // On an 800x1200 image the width limits the frame: 800 * 4/3 is about 1066.7, which rounds
        // to 1067.
        cropAt(false, 3, 800, 1200, 800, 1067);
    }

    @Test
    public void frameMapsToImagePixelsThroughDisplaySamplingAndZoom() throws Exception {
        // Decoded at half size for display, cropped at full size: 2:1 covers the width, zoom 3x takes a third
        open(2400, 1600);
        settings.saveInt(ConfigKeys.getInstance().scaleKey, 100);
        Bitmap crop = crop();
        // The size is measured in full-resolution pixels: 2400/3 = 800 wide and 800/2 = 400 high,
        // even though the display bitmap is half size.
        assertEquals(800, crop.getWidth());
        assertEquals(400, crop.getHeight());
        // The centre of the image: blue left of it, red right of it
        assertTrue(Color.blue(crop.getPixel(380, 200)) > 200 && Color.red(crop.getPixel(420, 200)) > 200);
    }

    @Test
    public void eachSettingChangesTheViewOrTheFile() throws Exception {
        open(1200, 800);
        ConfigKeys keys = ConfigKeys.getInstance();
        // Each entry must change the rendered view, so every value has to differ from the one in
        // use before it.
        Object[][] drawing = {{keys.cornerColorKey, Color.BLUE}, {keys.borderColorKey, Color.YELLOW},
                {keys.gridColorKey, Color.CYAN}, {keys.dashedGridKey, true}, {keys.drawGridKey, false},
                {keys.overlayColorKey, Color.GREEN}, {keys.cropShapeKey, "Oval"}, {keys.scaleKey, 10}};
        for (Object[] change : drawing) {
            Bitmap before = render();
            String key = (String) change[0];
            if (change[1] instanceof Boolean) {
                settings.saveBoolean(key, (Boolean) change[1]);
                // Each value is read back through the same module to confirm the write.
                assertEquals(change[1], settings.getBoolean(key, false));
            } else if (change[1] instanceof Integer) {
                settings.saveInt(key, (Integer) change[1]);
                assertEquals(change[1], settings.getInt(key, 0));
            } else {
                settings.saveString(key, (String) change[1]);
                assertEquals(change[1], settings.getString(key, null));
            }
            // The key serves as the failure message, naming the setting that left the view
            // unchanged.
            assertFalse(key, before.sameAs(render()));
        }
        // Pixel 1,1 lies outside the frame, so it shows the overlay colour set above.
        assertEquals(Color.GREEN, render().getPixel(1, 1));

        // Gestures: a drag moves the image, a pinch zooms it, each only when switched on
        float x = cropView.getWidth() / 2f, y = cropView.getHeight() / 2f;
        for (String key : new String[] {keys.translateGestureKey, keys.scaleGestureKey}) {
            // Each gesture runs off first and then on; it must leave the view unchanged when off
            // and change it when on.
            for (boolean on : new boolean[] {false, true}) {
                settings.saveBoolean(key, on);
                Bitmap before = render();
                if (key.equals(keys.translateGestureKey)) {
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    // This is a one-pointer drag 10 px downward.
                    touch(MotionEvent.ACTION_MOVE, x, y + 10);
                    touch(MotionEvent.ACTION_UP, x, y + 10);
                } else {
                    touch(MotionEvent.ACTION_DOWN, x - 30, y);
                    // A second pointer goes down at index 1, 60 px from the first; the moves
                    // spread the pair to 200 and then 280 px apart, a pinch outward.
                    touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 30, y, x + 30, y);
                    touch(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
                    touch(MotionEvent.ACTION_MOVE, x - 140, y, x + 140, y);
                    touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 140, y, x + 140, y);
                    touch(MotionEvent.ACTION_UP, x - 140, y);
                }
                // The view must change exactly when the gesture is switched on.
                assertEquals(key + " " + on, on, !before.sameAs(render()));
            }
        }

        settings.saveBoolean(keys.dynamicCropKey, true);
        // The looper is idled so the setting change has been applied before the child is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With dynamic crop on, the crop view's first child is a SelectionView.
        assertTrue(cropView.getChildAt(0) instanceof SelectionView);

        // The oval leaves the corners transparent in a PNG; format and quality change the file
        settings.saveString(keys.saveFormatKey, "PNG");
        Bitmap oval = crop();
        // A corner outside the oval has alpha 0, while the centre inside it is fully opaque.
        assertEquals(0, Color.alpha(oval.getPixel(0, 0)));
        assertEquals(255, Color.alpha(oval.getPixel(oval.getWidth() / 2, oval.getHeight() / 2)));
        settings.saveString(keys.saveFormatKey, "JPEG");
        settings.saveInt(keys.qualityKey, 90);
        cropView.crop(settings.getCropConfig());
        // The quality is 90 here and 10 below with the same image and frame, so only quality
        // differs between the files.
        byte[] good = Files.readAllBytes(awaitCrop().toPath());
        settings.saveInt(keys.qualityKey, 10);
        cropView.crop(settings.getCropConfig());
        byte[] poor = Files.readAllBytes(awaitCrop().toPath());
        // A JPEG file starts with the byte 0xFF.
        assertEquals((byte) 0xFF, good[0]);
        assertTrue(poor.length < good.length);
    }

    @Test
    public void colourSettingIsPickedWithTheColorPanel() throws Exception {
        open(1200, 800);
        String key = ConfigKeys.getInstance().overlayColorKey;
        int before = settings.getInt(key, 0);
        // The preference row is found by its key used as the view tag, and clicking it opens the
        // colour panel dialog.
        activity.findViewById(R.id.crop_preference_screen).findViewWithTag(key).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.chroma_channel_seekbar)).setProgress(7);
        dialog.findViewById(R.id.chroma_button_ok).performClick();
        // Only the first channel, red, moves to 7, while green and blue keep their earlier values.
        assertEquals(Color.rgb(7, Color.green(before), Color.blue(before)), settings.getInt(key, 0));
        // The new overlay colour is drawn at once at a pixel outside the frame.
        assertEquals(Color.rgb(7, Color.green(before), Color.blue(before)), render().getPixel(1, 1));
    }

    @Test
    public void dynamicCropCornerResizesTheFrameDownToItsMinimum() throws Exception {
        open(1200, 800);
        settings.saveBoolean(ConfigKeys.getInstance().dynamicCropKey, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The SelectionView is read as an OverlayView to reach its cropRect and config directly.
        OverlayView frame = (OverlayView) cropView.getChildAt(0);
        RectF start = new RectF(frame.cropRect);
        // A press on the top-left corner drags that corner while the right and bottom edges stay
        // put.
        touch(MotionEvent.ACTION_DOWN, start.left, start.top);
        touch(MotionEvent.ACTION_MOVE, start.left + 30, start.top + 10);
        touch(MotionEvent.ACTION_UP, start.left + 30, start.top + 10);
        assertEquals(new RectF(start.left + 30, start.top + 10, start.right, start.bottom), frame.cropRect);

        touch(MotionEvent.ACTION_DOWN, start.left + 30, start.top + 10);
        // Dragging the corner past the bottom-right shrinks the frame only down to its minimum
        // width and height.
        touch(MotionEvent.ACTION_MOVE, start.right, start.bottom);
        touch(MotionEvent.ACTION_UP, start.right, start.bottom);
        assertEquals(frame.config.getMinWidth(), frame.cropRect.width(), 0.01);
        assertEquals(frame.config.getMinHeight(), frame.cropRect.height(), 0.01);

        // A drag right by more than the slack over the minimum keeps the corners on the frame
        float min = frame.config.getMinWidth();
        // After the shrink the top-left corner sits at right - min, bottom - min; pulling it to 3
        // * min makes the frame 3 * min on each side.
        touch(MotionEvent.ACTION_DOWN, start.right - min, start.bottom - min);
        touch(MotionEvent.ACTION_MOVE, start.right - 3 * min, start.bottom - 3 * min);
        touch(MotionEvent.ACTION_UP, start.right - 3 * min, start.bottom - 3 * min);
        // Presses at the centre move the whole frame left by 3 * min and then right by 2.5 * min.
        // The net result is start.right - 0.5 * min, the value asserted below.
        for (float dx : new float[] {-3 * min, 2.5f * min}) {
            touch(MotionEvent.ACTION_DOWN, frame.cropRect.centerX(), frame.cropRect.centerY());
            touch(MotionEvent.ACTION_MOVE, frame.cropRect.centerX() + dx, frame.cropRect.centerY());
            touch(MotionEvent.ACTION_UP, frame.cropRect.centerX(), frame.cropRect.centerY());
        }
        RectF dragged = new RectF(frame.cropRect);
        assertEquals(start.right - 0.5f * min, dragged.right, 0.01);

        // The resize is reported when the corner's finger lifts before another finger
        int[] changes = {0};
        Runnable toView = frame.cropRectListener;
        // The listener is wrapped to count resize reports while still forwarding each one to the
        // view.
        frame.cropRectListener = () -> { changes[0]++; toView.run(); };
        touch(MotionEvent.ACTION_DOWN, dragged.right, dragged.bottom);
        touch(MotionEvent.ACTION_MOVE, dragged.right - 10, dragged.bottom - 10);
        // A second pointer lands at the centre while the corner is still held.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                dragged.right - 10, dragged.bottom - 10, dragged.centerX(), dragged.centerY());
        // POINTER_UP with no index bits lifts pointer 0, the corner finger, first.
        touch(MotionEvent.ACTION_POINTER_UP, dragged.right - 10, dragged.bottom - 10, dragged.centerX(), dragged.centerY());
        touch(MotionEvent.ACTION_UP, dragged.centerX(), dragged.centerY());
        // The corner moved by 10 px, the centre finger did not move the frame afterwards, and the
        // whole gesture produced one report.
        assertEquals(new RectF(dragged.left, dragged.top, dragged.right - 10, dragged.bottom - 10), frame.cropRect);
        assertEquals(1, changes[0]);
    }

    @Test
    public void proRatioWithoutPurchaseAsksAndCropsAfterTheRewardedAd() throws Exception {
        AppConfig.isPanoramaCrop = false;
        open(1200, 800);
        // Position 3 in grid mode needs a purchase, so while unpurchased, Done shows the purchase
        // dialog.
        chooseRatio(3);
        shadowOf(activity).clickMenuItem(R.id.done);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnNoThanks).performClick();
        // No thanks closes the dialog and leaves the screen open without cropping.
        assertFalse(dialog.isShowing() || activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.done);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        // After the rewarded ad, Done's crop runs and the screen reports 1010.
        assertEquals(1010, shadowOf(activity).getResultCode());
        Bitmap crop = BitmapFactory.decodeFile(awaitCrop().getPath());
        // This is the same 3:4 crop of 1200x800 as in the purchased case, giving 600x800.
        assertEquals(600, crop.getWidth());
        assertEquals(800, crop.getHeight());
    }
}
