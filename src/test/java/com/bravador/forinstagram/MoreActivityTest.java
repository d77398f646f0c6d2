/*
 * Checks the about screen's cards, each of which starts an intent, and the image viewer that
 * decodes image bytes passed as the "extra_image" extra. clickAndGetIntent unwraps chooser
 * intents, so the feedback and share cards are compared by the intent inside the chooser. The
 * store link is built once from the store_url string and the package name and then reused for the
 * rate and share checks.
 */
package com.bravador.forinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravador.forinstagram.ui.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() {
        LaunchTest.resetApp();
    }

    private static Intent clickAndGetIntent(MoreActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT; any other intent is returned as it
        // is.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void cardsFireTheirIntents() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("V. 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // The store_url prefix plus this package name is used by both the rate card and the share
        // card.
        String store = activity.getString(R.string.store_url) + activity.getPackageName();

        assertEquals(activity.getString(R.string.privacy_policy_url), clickAndGetIntent(activity, R.id.cv_privacy).getDataString());
        Intent mail = clickAndGetIntent(activity, R.id.cv_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The feedback mail text includes the purchase state, which is false after resetApp.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Pur: false"));
        assertEquals("vnd.youtube:spgqKnthSCA", clickAndGetIntent(activity, R.id.cardTutorial).getDataString());
        assertEquals(activity.getString(R.string.my_store_url), clickAndGetIntent(activity, R.id.cv_more_apps).getDataString());
        assertEquals(store, clickAndGetIntent(activity, R.id.cardRate).getDataString());
        assertEquals(store, clickAndGetIntent(activity, R.id.cardShare).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.insta_account_url_web), clickAndGetIntent(activity, R.id.cardFollow).getDataString());

        // Without a Play Store the billing client has no product: Go Pro starts nothing.
        activity.findViewById(R.id.btnGoPro).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.tv_back).performClick();
        // Tapping the back text finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewImageShowsTheGivenBytesAndGoesUp() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 JPEG is used because its width survives encoding, which proves the viewer
        // decoded the given bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Intent intent = new Intent().putExtra("extra_image", jpeg.toByteArray());
        ActivityController<ViewImageActivity> controller = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        ImageView image = controller.get().findViewById(R.id.image);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The action bar's home item finishes the viewer.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());

        // Three bytes that are not an image decode to no bitmap, and the viewer still sets a
        // BitmapDrawable that holds null.
        ImageView empty = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("extra_image", new byte[]{1, 2, 3})).setup().get().findViewById(R.id.image);
        assertNull(((BitmapDrawable) empty.getDrawable()).getBitmap());
    }
}
