/*
 * Cuts the image at croppedUri into full-height strips (panorama mode) or a rows-by-columns grid,
 * then saves the pieces as JPEG files under Pictures or shares one of them. onCreate binds views,
 * reads the split counts from the intent and calls splitAndShowImage, which fills bitmaps and
 * shows them in a dotted ViewPager or a grid RecyclerView. The save button writes every bitmap on
 * a worker thread and has ScanFileConnection scan the files one by one; a later press copies tag
 * text and opens the target app. A single grid slice goes through SaveSliceTask and ShareSliceTask
 * to shareToInstagram.
 */
package com.bravador.forinstagram.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravador.forinstagram.R;
import com.bravador.forinstagram.adapter.GalleryAdapter;
import com.bravador.forinstagram.adapter.SliderAdapter;
import com.bravador.forinstagram.ui2.BillingActivity;
import com.bravador.forinstagram.view.MessageDialog;
import com.sample.tag.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FinalActivity extends AppCompatActivity implements View.OnClickListener, GalleryAdapter.OnSliceActionListener {
    /**
     * Nothing in this class assigns it beyond the initial null. splitAndShowImage reads it once
     * and, when it is null, leaves through the restart button before any view is filled.
     */
    public static Uri croppedUri = null;
    /**
     * Number of equal-width strips in panorama mode, from the "ratio" extra. A value of 0 makes
     * the width division throw, and the outer catch in splitAndShowImage turns that into a toast
     * and a return home.
     */
    int ratio;
    /**
     * Grid size in columns and rows, from the "width" and "height" extras. A column count of -1 or
     * 1 is replaced by a 3x3 grid before slicing.
     */
    int cropColumns;
    int cropRows;
    /**
     * Labels passed to GalleryAdapter, one per grid slice, filled as 1..n and then reversed, so a
     * 3x3 grid gives 9,8,...,1. It is never cleared, so each instance expects splitAndShowImage to
     * run once.
     */
    ArrayList<Integer> indexes = new ArrayList<>();
    private RecyclerView recyclerView;
    private Button saveButton, homeButton, restartButton;
    private GalleryAdapter gridAdapter;
    private AdView adView;
    private ImageView[] dotViews;
    private int slideCount = 0;
    private LinearLayout sliderDots;
    private ViewPager viewPager;
    private SliderAdapter sliderAdapter;
    private LinearLayout buttonBar;
    /**
     * Becomes true when the last slice of a full save is reached, and moves later save presses
     * into the copy-and-open branch of onClick.
     */
    private boolean imagesSaved = false;
    private ProgressDialog progressDialog;
    /**
     * Files from the latest save. The full save fills it in write order and then reverses it.
     * saveFirstBitmap replaces it with a one-element list, which shareToInstagram reads at index
     * 0.
     */
    private ArrayList<File> savedFiles = null;
    /**
     * Slice position mapped to saved file path. The map is passed to GalleryAdapter when the grid
     * is built, and shareToInstagram adds entries to it.
     */
    private Map<Integer, String> savedPaths = new HashMap<>();
    /**
     * Slices shown in the pager or grid. A full save reverses this list in place before writing
     * it.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * scanCount counts the scanner connections created and is only logged. scanIndex is the
     * position in savedFiles of the file being scanned, and each completed scan advances it.
     */
    int scanCount = 0;
    int scanIndex = 0;

    /**
     * Must run after bindViews, since it uses recyclerView and viewPager. The grid always lays out
     * three slices per row. Nested scrolling is off, so the list does not coordinate its scrolling
     * with a scrolling parent.
     */
    private void configureLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_crop_gallery);
        setSupportActionBar(toolbar);

        // Square pager: height equals the screen width
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a screen 1080 pixels wide gets a pager 1080 pixels tall.
        params.height = size.x;
        viewPager.setLayoutParams(params);
    }

    /**
     * An ad is requested only while AppConfig.isPurchased is false. Otherwise the banner view gets
     * no request.
     */
    private void loadAd() {
        if (!AppConfig.isPurchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * On Android 10 (Q) and later this fills values with the target folder: the image goes under
     * Pictures/<albumName> on the primary external volume and is marked as owned by this package.
     * Before Q the shared images collection is returned and values is left unchanged.
     */
    private Uri getImageCollectionUri(ContentValues values, String albumName) {
        final String separator = File.separator;
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            String relativePath = Environment.DIRECTORY_PICTURES + separator + albumName;
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            String packageName = getApplicationContext().getPackageName();
            values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, packageName);

        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        return collection;
    }

    /**
     * Decodes croppedUri into one bitmap, slices it according to AppConfig.isPanoramaCrop, and
     * puts the pieces into bitmaps and the matching view. Any exception inside the outer try shows
     * a toast and leaves through the home button. CropGalleryActivity.dismissLoadingAndShowContent
     * runs at the end, except on the two early returns: no URI, or a stream that decodes to null.
     */
    private void splitAndShowImage() {
        if (croppedUri == null) {
            Log.e("_____LOG___NULL____", "croppedUri");
            restartButton.callOnClick();
            return;
        }
        Bitmap bitmap = null;
        try {
            // An IOException while opening or reading is only printed. bitmap then stays null and
            // the method returns at the next check.
            try (InputStream in = getContentResolver().openInputStream(croppedUri)) {
                Log.e("_____LOG_____________________161_____", "croppedUri");
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) return;

            if (AppConfig.isPanoramaCrop) {
                if (recyclerView != null)
                    recyclerView.removeAllViews();
                recyclerView.setVisibility(View.GONE);
                imagesSaved = false;
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                int chunkHeight = resizedBitmap.getHeight();
                // Integer division: a 3000x1000 panorama with ratio 3 gives three 1000x1000
                // strips. A width of 3001 also gives 1000-pixel strips, and the rightmost pixel
                // column is left out.
                int chunkWidth = resizedBitmap.getWidth() / ratio;

                Log.e("_____LOG__184__", "croppedUri");

                // Each strip is round-tripped through JPEG at this quality. The decoded copies,
                // not the original pixels, are what the pager shows and what a later save writes.
                int quality = 70;
                // Cut the panorama into `ratio` full-height strips
                List<byte[]> byteArrays = new ArrayList<>();
                // This loop makes one pass only: startY stays 0, so every strip spans the full
                // height.
                for (int i = 0; i < 1; i++) {
                    int startY = i * chunkHeight;
                    for (int j = 0; j < ratio; j++) {
                        int startX = j * chunkWidth;
                        Bitmap slicedBitmap = Bitmap.createBitmap(resizedBitmap, startX, startY, chunkWidth, chunkHeight);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        slicedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        byte[] byteArray = stream.toByteArray();
                        byteArrays.add(byteArray);
                    }
                }
                Log.e("_____LOG_____________________201_____", "croppedUri");
                bitmaps = new ArrayList<>();
                for (int i = 0; i < byteArrays.size(); i++) {
                    byte[] byteArray = byteArrays.get(i);
                    Bitmap convertedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    bitmaps.add(convertedBitmap);
                }
                Log.e("_____LOG_____________________210_____", "croppedUri");
                viewPager.setVisibility(View.VISIBLE);
                sliderAdapter = new SliderAdapter(FinalActivity.this, bitmaps);
                viewPager.setAdapter(sliderAdapter);
                // slideCount is read back from the adapter, and one dot view is created per slide,
                // each with 8-pixel side margins.
                slideCount = sliderAdapter.getCount();
                dotViews = new ImageView[slideCount];
                for (int i = 0; i < slideCount; i++) {
                    dotViews[i] = new ImageView(FinalActivity.this);
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(8, 0, 8, 0);
                    sliderDots.addView(dotViews[i], params);
                    // The first dot is drawn as active, matching the pager's starting page.
                    dotViews[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // On each page change every dot is reset to inactive and only the
                            // selected one is marked active. For example, selecting page 1 of 3
                            // leaves dots 0 and 2 inactive.
                            for (int i = 0; i < slideCount; i++) {
                                dotViews[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                            }
                            dotViews[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                        }
                    });
                }
                restartButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // The fallback also replaces the row count. For example, width 1 with height 5
                // becomes 3x3.
                if (cropColumns == -1 || cropColumns == 1) {
                    cropColumns = 3;
                    cropRows = 3;
                }
                // Integer division drops the remainder: a 1000x1000 image in a 3x3 grid gives
                // 333x333 cells covering 999 pixels each way.
                int chunkHeight = (resizedBitmap.getHeight() / cropRows);
                int chunkWidth = resizedBitmap.getWidth() / cropColumns;
                // Cut the image into a cropRows x cropColumns grid, clamping the last cells to the bitmap
                List<byte[]> byteArrays = new ArrayList<>();
                // Rows are the outer loop and columns the inner one, so byteArrays is in reading
                // order: row 0 left to right, then row 1, and so on.
                for (int x = 0; x < cropRows; x++) {
                    for (int y = 0; y < cropColumns; y++) {
                        int left = y * chunkWidth, top = x * chunkHeight;
                        int width = (chunkWidth);
                        if ((left + width) > resizedBitmap.getWidth()) {
                            width = resizedBitmap.getWidth() - left;
                        }
                        int height = (chunkHeight);
                        if ((top + height) > resizedBitmap.getHeight()) {
                            height = resizedBitmap.getHeight() - top;
                        }
                        Bitmap slicedBitmap = Bitmap.createBitmap(resizedBitmap, left, top, width, height);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Grid cells use JPEG quality 80. As with strips, the decoded copies are
                        // what the grid shows and what gets saved.
                        slicedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] byteArray = stream.toByteArray();
                        byteArrays.add(byteArray);
                    }
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                // Grids with more than three rows get a narrower list; a 1080-pixel-wide display
                // gives 1080 / 1.2 = 900 pixels. Three or fewer rows use the full width.
                if (cropRows > 3)
                    params.width = (int) (displayMetrics.widthPixels / 1.2F);
                else
                    params.width = (displayMetrics.widthPixels);
                recyclerView.setLayoutParams(params);

                bitmaps = new ArrayList<>();
                for (int i = 0; i < byteArrays.size(); i++) {
                    byte[] byteArray = byteArrays.get(i);
                    Bitmap convertedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    bitmaps.add(convertedBitmap);
                    // Labels start at 1, so slice i is numbered i + 1 before the list is reversed.
                    indexes.add(i + 1);
                }
                recyclerView.setVisibility(View.VISIBLE);
                Collections.reverse(indexes);
                // A fresh map is passed to the adapter, and shareToInstagram later fills this same
                // field.
                savedPaths = new HashMap<>();
                gridAdapter = new GalleryAdapter(FinalActivity.this, bitmaps, indexes, savedPaths);
                // Registering the activity as the slice listener routes the adapter's save
                // requests to saveSliceInBackground.
                gridAdapter.setOnSliceActionListener(FinalActivity.this);
                recyclerView.setAdapter(gridAdapter);
                // Restart and save appear only when at least one slice exists.
                if (bitmaps.size() > 0) {
                    restartButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }

            // Panorama mode reveals the button bar, while grid mode reveals the home button.
            if (AppConfig.isPanoramaCrop) buttonBar.setVisibility(View.VISIBLE);
            else homeButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Reached for slicing failures such as a zero ratio or grid size, where the integer
            // division throws. The home button handler then finishes the activity.
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong, Please try again.", Toast.LENGTH_SHORT).show();
            homeButton.callOnClick();
        }

        CropGalleryActivity.dismissLoadingAndShowContent();
    }

    /**
     * Must run before every other setup step, since they all use these fields. Restart, home and
     * save are all routed to onClick.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler);
        restartButton = findViewById(R.id.btnRestart);
        saveButton = findViewById(R.id.btnSave);
        sliderDots = findViewById(R.id.SliderDots);
        buttonBar = findViewById(R.id.llButtons);
        homeButton = findViewById(R.id.btnGoHome);
        viewPager = findViewById(R.id.viewPager);

        restartButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        adView = findViewById(R.id.adView);
    }

    /**
     * When extras exist, all three keys must hold Integer values, because a missing key yields
     * null and unboxing it throws. With no extras at all, the fields stay 0.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ratio = (int) extras.get("ratio");
            cropColumns = (int) extras.get("width");
            cropRows = (int) extras.get("height");
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the same result code and extra as the restart and home buttons, so the
        // caller sees no difference between them.
        Intent intent = getIntent();
        intent.putExtra("123", "456");
        setResult(1031, intent);
        finish();
    }

    /**
     * Returns the DATA column (file path) of the first row.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        // Only DATA is projected. getColumnIndexOrThrow throws IllegalArgumentException if the
        // provider lacks that column, and createImageFile's catch turns that into a null file.
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * Creates an empty MediaStore row with the given name and an image/<type> MIME type. The
     * output stream is opened and closed without writing; the pixel data is written later through
     * the file path that createImageFile resolves.
     */
    private Uri insertImageRecord(String imageName, ContentValues values, Uri collection, String type) throws IOException {
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
        values.put(MediaStore.MediaColumns.TITLE, imageName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + type);
        Uri insertedImageUri = getContentResolver().insert(collection, values);
        OutputStream outputStream = getContentResolver().openOutputStream(insertedImageUri);
        outputStream.close();
        return insertedImageUri;
    }

    private File createImageFile(int i) {
        File file = null;
        // Timestamps have one-second resolution, so index i is appended to keep names apart. Slice
        // 3 saved in a given second becomes IMG_<ddMMyyyy_HHmmss>3.JPEG.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
        String imageName = "IMG_" + timeStamp + i + ".JPEG";
        // From Android 10 on, the file is reached through a new row in Pictures/AAPanoCrop and
        // that row's DATA path. Any failure along this chain is printed, and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                Uri collection = getImageCollectionUri(values, "AAPanoCrop");
                Uri insertedImageUri = insertImageRecord(imageName, values, collection, "JPEG");
                String filePath = getFilePathFromUri(insertedImageUri);
                file = new File(filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Earlier versions build the folder under the external storage root and create it if
            // missing. The returned File is not created here; it comes into being when a
            // FileOutputStream opens it.
            File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + "AAPanoCrop");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            file = new File(storageDir, imageName);
        }

        return file;
    }

    /**
     * The full save advances this determinate bar from 0 to 100. Single-slice saves reuse the
     * dialog and set a title. The user may cancel it with back.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Please wait, we are downloading your image files...");
        progressDialog.setCancelable(true);
    }

    /**
     * Runs on the UI thread after saveFirstBitmap, reads that file at index 0 of savedFiles, and
     * records its path under position in savedPaths. A launch intent for the target package serves
     * only as a presence check and is replaced by an ACTION_SEND to that package. Without one, a
     * store page for the package opens in a new task.
     */
    final void shareToInstagram(int position) {
        progressDialog.dismiss();
        String path = savedFiles.get(0).getAbsolutePath();
        Log.e("IMAGE PATH ::", path);
        savedPaths.put(position, path);
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent != null) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.instagram.android");
            try {
                String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
                // insertImage copies the saved image into a new gallery entry and returns its
                // content URI string, which becomes the shared stream. A FileNotFoundException
                // leaves the intent without a stream.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse
                        (MediaStore.Images.Media.insertImage(getContentResolver(), path, timeStamp, "Share happy !")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            intent.setType("image/jpeg");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
        }
        startActivity(intent);
    }

    /**
     * Runs on the save thread. A null file is not listed; it is only logged, and the write then
     * fails inside the try and is caught by the last handler.
     */
    private void saveBitmapToFile(Bitmap bitmap, int total, int i) {
        File savedFile = createImageFile(i);
        if (savedFile != null)
            savedFiles.add(savedFile);
        // Completion is flagged when the last index is reached, before that last file is written.
        // The label change is posted to the UI thread because this method runs on the save thread.
        if (i == total - 1) {
            imagesSaved = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveButton.setText(R.string.open_instagram);
                }
            });
        }
        if (savedFile == null) {
            Log.e("_____TAG ", "460 Error creating media file, check storage permissions: ");
        }

        try {
            // The JPEG is written at quality 100 to the path from createImageFile. On Android 10
            // and later that path belongs to the empty row made by insertImageRecord.
            FileOutputStream fos = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("_____TAG ", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e("_____TAG ", "Error accessing file: " + e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one slice to a new file with index 0 and makes it the only entry of savedFiles.
     * SaveSliceTask calls this off the UI thread, and shareToInstagram then reads the result.
     */
    final void saveFirstBitmap(Bitmap bitmap) {
        savedFiles = new ArrayList<>();
        File savedFile = createImageFile(0);
        savedFiles.add(savedFile);
        if (savedFile == null) {
            Log.e("_____TAG ", "486 Error creating media file, check storage permissions: ");
        }

        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("_____TAG ", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e("_____TAG ", "Error accessing file: " + e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Listener callback registered on GalleryAdapter. The dialog is shown on the UI thread and the
     * save runs on a new thread through SaveSliceTask, which posts ShareSliceTask back to share
     * the file and dismiss the dialog.
     */
    @Override
    public void saveSliceInBackground(final Bitmap bitmap, int position) {

        progressDialog.show();
        progressDialog.setTitle(getResources().getString(R.string.pleaseWait));
        Thread t = new Thread(new SaveSliceTask(this, bitmap, position));
        t.start();
    }

    @Override
    public void onClick(View view) {
        // Restart and home both finish with the same result as onBackPressed.
        if (view.getId() == R.id.btnRestart || view.getId() == R.id.btnGoHome) {
            Intent intent = getIntent();
            intent.putExtra("123", "456");
            setResult(1031, intent);
            finish();
        } else if (view.getId() == R.id.btnSave) {
            // When BillingActivity reports no network, a save press only shows a toast, whichever
            // branch would follow.
            if (BillingActivity.isNetworkUnavailable(this)) {
                Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
                return;
            }
            // On the first press with slices, the list is reversed in place so the last slice is
            // written first, with index 0. The reversal of savedFiles below restores slice order
            // for scanning. For example, slices A,B,C are written as C0,B1,A2 and scanned A,B,C.
            if (bitmaps.size() > 0 && !imagesSaved) {
                Collections.reverse(bitmaps);
                progressDialog.show();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int total = bitmaps.size();
                        savedFiles = new ArrayList<>();
                        for (int i = 0; i < total; i++) {
                            Log.e("_____ LOOP: ", "" + i);
                            Bitmap bitmap = bitmaps.get(i);

                            saveBitmapToFile(bitmap, bitmaps.size(), i);
                            // Progress is the share of slices done: with 9 slices, after i = 2 the
                            // bar shows (3 / 9) * 100 = 33.
                            progressDialog.setProgress((int) ((((float) (i + 1)) / ((float) total)) * 100));
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Collections.reverse(savedFiles);
                                Toast.makeText(FinalActivity.this, "Download Complete!", Toast.LENGTH_SHORT).show();
                                Log.e("_____ SCANNING: ", "" + scanIndex);
                                // Scans the saved files one after another, starting at scanIndex
                                if (scanIndex < savedFiles.size())
                                    new ScanFileConnection(getApplicationContext(), savedFiles.get(scanIndex));
                                progressDialog.dismiss();
                                // The "save" MessageDialog confirms the download, and back or a
                                // touch outside dismisses it.
                                Dialog dialog = new MessageDialog(FinalActivity.this, "save");
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.show();

                            }
                        });

                    }
                });

                t.start();

            } else if (imagesSaved) {
                // Later presses put fixed tag text on the clipboard and echo it in a toast. They
                // then open the target app, or its store page through a market URI when no launch
                // intent is found.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", "@example_account #example_account #panorama");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copied " + clipboard.getPrimaryClip().getItemAt(0).getText(), Toast.LENGTH_SHORT).show();
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                startActivity(intent == null ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")) : intent);

            }

        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        Log.e("_____LOG____", "ON CREATE OF FINAL");
        bindViews();
        loadAd();
        configureLayout();
        readIntentExtras();
        setupProgressDialog();
        splitAndShowImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshing on return from a share lets the grid redraw slices with any paths added to
        // savedPaths.
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Scans one file and, when that scan completes, starts the next one for savedFiles at
     * scanIndex, so files are indexed one at a time in list order. Each instance owns its
     * connection, connects in the constructor and disconnects after its scan.
     */
    public class ScanFileConnection implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;
        private File scannedFile;

        public ScanFileConnection(Context context, File file) {
            scannedFile = file;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
            scanCount++;
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(scannedFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            Log.e("on scan completed :", scanCount + " -=-=-=-=-=-=-=");
            connection.disconnect();

            // scanIndex belongs to the activity and is never reset, so a later chain starts
            // wherever the previous one stopped.
            scanIndex++;
            if (scanIndex < savedFiles.size()) {
                Log.e("_____ SCANNING: ", "" + scanIndex);
                new ScanFileConnection(getApplicationContext(), savedFiles.get(scanIndex));
            }
        }
    }
}
