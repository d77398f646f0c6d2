/*
 * Holds shared helpers that the other test classes call statically. resetApp runs before each
 * test, waitFor pumps the main looper while background work finishes, launch runs the launcher
 * activity through to the main screen, and show renders a screenshot to a PNG. launch looks up the
 * launcher activity through the package manager instead of naming it. It then advances the looper
 * clock by the splash delay and follows whatever intent the splash started.
 */
package com.bravador.forinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.bravador.forinstagram.model.UserModel;
import com.bravador.forinstagram.ui.CropGalleryActivity;
import com.bravador.forinstagram.ui2.AppPreferences;
import com.google.firebase.database.FirebaseDatabase;
import com.sample.tag.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (the README's start command runs this class): the manifest's
 * MAIN/LAUNCHER activity, past the 3 s splash, onto the main screen; prints each activity reached
 * and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest {

    /**
     * Registers the media store stand-in and clears what outlives one test in this JVM: the flags,
     * the preferences singleton, the database.
     */
    static void resetApp() {
        // This registers the "media" authority so media-store queries made by the screens resolve
        // under Robolectric.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AppConfig.isPurchased = false;
        AppConfig.skipFullAd = false;
        // Static singletons outlive one test in this JVM, so their instance fields are cleared by
        // reflection. The tests rely on getInstance producing a new instance afterwards.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
    }

    /** Runs the main looper until the app's background work has made cond true. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The loop runs up to 500 rounds of 20 ms, about 10 seconds, before the final assert fails
        // the test.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            // Idling runs the callbacks posted to the main thread, and the sleep lets work on
            // other threads progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching launcher activity for this package is used.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        show(splash);
        // The looper clock moves forward 3 s, so the splash's delayed step runs without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must finish and start the main screen. BillingTest also relaunches through
        // this path and expects it whether or not a purchase record is found.
        assertEquals(CropGalleryActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CropGalleryActivity.class, next).setup().get();
        show(screen);
        return screen;
    }

    static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap uses the decor view's laid-out size, which the @Config qualifiers fix at
        // 360x640 dp.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // This path is relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getName() + " -> " + png.getPath());
    }

    @Before
    public void setUp() {
        resetApp();
    }

    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        launch();
        assertFalse(AppConfig.isPurchased);
    }

    @Test
    public void splashFindsThisDeviceAmongPurchases() throws Exception {
        // The device id and its record are seeded before launch so the splash finds them while
        // starting up.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        FirebaseDatabase.getInstance().getReference().child("device-7")
                .setValue(new UserModel("device-7", "true", "order-1", "token-1", "2026-12-16 06:00:00"));
        launch();
        assertTrue(AppConfig.isPurchased);
        assertTrue(AppPreferences.getInstance().isPurchased());
    }
}
