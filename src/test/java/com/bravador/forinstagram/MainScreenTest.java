/*
 * Exercises the main screen's behaviour: the rate prompt counted across opens, the
 * picker-to-crop-to-final flow for each mode, and the interstitial ad. It also covers temp-file
 * cleanup on resume, exit on a second back press, storage-permission denial and crop failure. Each
 * test starts from resetApp and builds a fresh activity, so counters and flags from one test do
 * not carry into another. pickAndCrop chains the real screens by hand, passing each started intent
 * and its result back to the previous screen through the shadow's receiveResult.
 */
package com.bravador.forinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bravador.forinstagram.ui.CropGalleryActivity;
import com.bravador.forinstagram.ui.FinalActivity;
import com.bravador.forinstagram.ui2.AppPreferences;
import com.bravador.forinstagram.view.MessageDialog;
import com.sample.tag.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        LaunchTest.resetApp();
    }

    private static CropGalleryActivity open() {
        return Robolectric.buildActivity(CropGalleryActivity.class).setup().get();
    }

    @Test
    public void rateDialogShowsOnTheThirdOpenNotTheSecond() {
        // With one earlier open recorded, the first open below counts as the second and the next
        // as the third.
        AppPreferences.getInstance().setOpenedAppCount(1);
        open();
        // getLatestDialog covers every dialog in the test, so null proves the first open showed
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof MessageDialog && rate.isShowing());
        // The OK button dismisses the rate dialog.
        rate.findViewById(R.id.btn_ok).performClick();
        assertFalse(rate.isShowing());
    }

    /** A mode button opens the picker; the picked image opens the crop screen in that mode, whose Done goes to FinalActivity. */
    private void pickAndCrop(int button, boolean panorama, int title, int strips) throws Exception {
        CropGalleryActivity main = open();
        main.findViewById(button).performClick();
        // The mode button sets the static panorama flag before it starts the picker.
        assertEquals(panorama, AppConfig.isPanoramaCrop);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1101, picker.requestCode);
        // The picker is a wrapper intent whose inner GET_CONTENT intent for images is read from
        // EXTRA_INTENT.
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        File photo = new File(main.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file is fed back as the picker's result, which makes the main screen start
        // the crop screen with request code 101.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, crop.requestCode);

        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        Toolbar toolbar = cropActivity.findViewById(R.id.toolbar);
        // The crop screen's title follows the mode flag that the button set.
        assertEquals(main.getString(title), toolbar.getTitle().toString());
        shadowOf(cropActivity).clickMenuItem(R.id.done);
        // Done on the crop screen sets result code 1010.
        assertEquals(1010, shadowOf(cropActivity).getResultCode());

        // Earlier started intents are cleared so the next one read is the FinalActivity launch.
        shadowOf(main).clearNextStartedActivities();
        // The crop result is handed back; the main screen hides llCrop and starts FinalActivity
        // asynchronously, hence the wait.
        shadowOf(main).receiveResult(crop.intent, 1010, shadowOf(cropActivity).getResultIntent());
        assertEquals(View.GONE, main.findViewById(R.id.llCrop).getVisibility());
        LaunchTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), result.getComponent().getClassName());
        // The ratio extra differs by mode: 2 for panorama and 1 for grid, as each test passes it.
        assertEquals(strips, result.getIntExtra("ratio", 0));
    }

    @Test
    public void panoramaButtonCropsAtTwoToOne() throws Exception {
        pickAndCrop(R.id.llPanoramaCrop, true, R.string.select_panorama, 2);
    }

    @Test
    public void gridButtonCropsAtThreeByThree() throws Exception {
        pickAndCrop(R.id.llGridCrop, false, R.string.select_grid, 1);
    }

    @Test
    public void interstitialLoadsAndShowsOnce() {
        CropGalleryActivity main = open();
        // An ad has already loaded by the end of setup.
        assertTrue(ReflectionHelpers.getField(main, "interstitialAd") != null);
        main.findViewById(R.id.llAd).performClick();
        // Showing the ad consumes it and clears the field.
        assertNull(ReflectionHelpers.getField(main, "interstitialAd"));
        // With none loaded, the tap loads one and shows it once it arrives
        main.findViewById(R.id.llAd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the looper idles, the newly loaded ad has been shown and cleared, so the field is
        // null again.
        assertNull(ReflectionHelpers.getField(main, "interstitialAd"));
    }

    @Test
    public void resumeRemovesTempFilesAndBackTwiceExits() throws Exception {
        // The file sits under AAPanoCrop on external storage, the folder the screen clears when it
        // resumes.
        File temp = new File(Environment.getExternalStorageDirectory(), "AAPanoCrop/left.jpg");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        ActivityController<CropGalleryActivity> controller = Robolectric.buildActivity(CropGalleryActivity.class).setup();
        // setup runs onResume, which has already deleted the file.
        assertFalse(temp.exists());

        controller.get().onBackPressed();
        // The first back press does not finish the screen; only the second does.
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deniedStoragePermissionShowsRationaleOrSettings() {
        CropGalleryActivity main = open();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 9 with the permission denied and no rationale flag set shows a dialog that
        // offers to open settings.
        main.onRequestPermissionsResult(9, new String[]{permission}, denied);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.goToSettings), ((TextView) settings.findViewById(R.id.btn_ok)).getText().toString());
        settings.findViewById(R.id.btn_ok).performClick();
        // That dialog's OK opens the app details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With the rationale flag set, the same denial shows a dialog whose button reads OK
        // instead.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        main.onRequestPermissionsResult(9, new String[]{permission}, denied);
        assertEquals(main.getString(R.string.OK), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).getText().toString());
    }

    @Test
    public void cropFailureShowsASnackbar() {
        CropGalleryActivity main = open();
        // The exception message appears in a snackbar, which is found by its text in the window
        // after the looper idles.
        main.onCropFailure(new java.io.IOException("disk full"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "disk full", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }
}
