/*
 * Checks how the final screen splits a cropped image into pieces and then shows, saves and shares
 * them. Each test writes a blank PNG of a chosen size and hands it to the main screen's
 * onCropSuccess as though cropping had finished. It then builds FinalActivity from the intent that
 * callback started, so the screen reads the extras the main screen really sets. Piece sizes,
 * order, saved files and shared paths are read from private fields by reflection.
 */
package com.bravador.forinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravador.forinstagram.ui.CropGalleryActivity;
import com.bravador.forinstagram.ui.FinalActivity;
import com.sample.tag.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    private CropGalleryActivity main;

    @Before
    public void setUp() {
        LaunchTest.resetApp();
        main = Robolectric.buildActivity(CropGalleryActivity.class).setup().get();
    }

    /** A crop of w x h reaches the main screen's callback, which opens the final screen. */
    private ActivityController<FinalActivity> open(boolean panorama, int w, int h, int ratio, int columns, int rows) throws Exception {
        // This static flag is shared with the app's screens, so it must be set before the callback
        // runs.
        AppConfig.isPanoramaCrop = panorama;
        File file = new File(main.getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.onCropSuccess(Uri.fromFile(file), ratio, columns, rows);
        // The next started activity must be the final screen's intent for the build below to work.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FinalActivity.class, intent).setup();
    }

    /**
     * Every piece must have the same size, so the split may leave no narrower remainder strip or
     * cell.
     */
    private static void assertSizes(List<Bitmap> bitmaps, int count, int w, int h) {
        assertEquals(count, bitmaps.size());
        for (Bitmap b : bitmaps) {
            assertEquals(w, b.getWidth());
            assertEquals(h, b.getHeight());
        }
    }

    @Test
    public void panoramaIsCutIntoStripsAndSaveWritesEveryStrip() throws Exception {
        // A 3000x1000 image in three strips gives strips 3000/3 = 1000 wide that keep the full
        // 1000 height.
        FinalActivity activity = open(true, 3000, 1000, 3, 3, 1).get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The screen adds one page-indicator dot per strip.
        assertEquals(3, ((android.view.ViewGroup) activity.findViewById(R.id.SliderDots)).getChildCount());
        assertSizes(ReflectionHelpers.getField(activity, "bitmaps"), 3, 1000, 1000);

        activity.findViewById(R.id.btnSave).performClick();
        // Saving finishes asynchronously, and the message dialog appearing marks that it is done.
        LaunchTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.bravador.forinstagram.view.MessageDialog);
        List<File> saved = ReflectionHelpers.getField(activity, "savedFiles");
        assertEquals(3, saved.size());
        for (File f : saved) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // A bounds-only decode reads each stored width without loading the pixels.
            BitmapFactory.decodeFile(f.getPath(), o);
            assertEquals(1000, o.outWidth);
            assertTrue(f.getPath().contains("Pictures/AAPanoCrop"));
        }

        // Afterwards the same button copies the caption and opens Instagram's store page.
        activity.findViewById(R.id.btnSave).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The caption copied to the clipboard must carry the panorama hashtag.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("#panorama"));
        assertEquals("market://details?id=com.instagram.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gridIsCutIntoNumberedCellsAndATapSharesAndMarksOne() throws Exception {
        ActivityController<FinalActivity> controller = open(false, 1080, 1350, 0, 3, 3);
        FinalActivity activity = controller.get();
        // A 1080x1350 image in 3 columns and 3 rows gives cells of 1080/3 = 360 by 1350/3 = 450.
        assertSizes(ReflectionHelpers.getField(activity, "bitmaps"), 9, 360, 450);
        // The indexes run from 9 down to 1, so adapter position 0 holds cell 9, and savedPaths
        // below is keyed by that number.
        assertEquals(Arrays.asList(9, 8, 7, 6, 5, 4, 3, 2, 1), ReflectionHelpers.getField(activity, "indexes"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnGoHome).getVisibility());
        // In grid mode the llButtons row is hidden and the home button is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.llButtons).getVisibility());

        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Tapping cell 9 saves it and opens the store page, which happens asynchronously, hence
        // the wait.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        LaunchTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Map<Integer, String> shared = ReflectionHelpers.getField(activity, "savedPaths");
        // The saved file for cell 9 must hold data, not just exist.
        assertTrue(new File(shared.get(9)).length() > 0);

        // Pausing and resuming makes the screen rebind its cells, so the tapped cell's badge takes
        // the semi-transparent colour that marks it.
        controller.pause().resume();
        // Measure and layout are forced so the list has view holders to query for position 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        View badge = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photoNumber);
        assertEquals(activity.getColor(R.color.semiTransparent),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void unsetRatioFallsBackToAThreeByThreeGrid() throws Exception {
        // A ratio, columns and rows of -1 fall back to 3 by 3, so 900/3 = 300 on each side.
        FinalActivity activity = open(false, 900, 900, -1, -1, -1).get();
        assertSizes(ReflectionHelpers.getField(activity, "bitmaps"), 9, 300, 300);
    }
}
