/*
 * Adapts the preference screen's storage calls to the crop view. Keys from ConfigKeys map onto the
 * shared TagConfig, onto the view's zoom, or onto the save format and quality held here; unknown
 * keys return the caller's default. Each write ends with cropView.applyConfig, so the change shows
 * at once. The constructor also wires the horizontal aspect ratio list, whose picks go straight
 * into the same config. getCropConfig is read when a crop starts, so format and quality only
 * affect the next crop.
 */
package com.bravador.forinstagram.keys;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravador.forinstagram.R;
import com.bravador.forinstagram.adapter.AspectRatioAdapter;
import com.bravador.forinstagram.files.CaptureFiles;
import com.sample.tag.CropIwaView;
import com.sample.tag.Progress;
import com.sample.tag.config.TagConfig;
import com.sample.tag.config.TagSaveConfig;
import com.yarolegovich.mp.MaterialPreferenceScreen;

/**
 * The crop screen's settings: each value read is the crop view's current one, and each value
 * written changes the crop view at once. Save format and quality are kept for getCropConfig.
 */
public class StorageModule implements com.yarolegovich.mp.io.StorageModule {

    private final CropIwaView cropView;
    /**
     * This is the crop view's own config object, so setters here change what the view draws after
     * applyConfig.
     */
    private final TagConfig config;
    private final ConfigKeys keys = ConfigKeys.getInstance();
    /**
     * These defaults hold until the screen writes the save format and quality keys; only
     * getCropConfig reads them.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 90;

    public StorageModule(CropIwaView cropView, MaterialPreferenceScreen prefScreen) {
        this.cropView = cropView;
        config = cropView.getConfig();

        AspectRatioAdapter adapter = new AspectRatioAdapter();
        // The frame starts at the ratio list's default selection
        config.setAspectRatio(AspectRatioAdapter.getSelectedRatio());
        cropView.applyConfig();
        // Each pick replaces the ratio and re-applies it, which makes the view refit the image to
        // the new frame.
        adapter.setOnRatioSelectedListener(new AspectRatioAdapter.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(Progress aspectRatio) {
                config.setAspectRatio(aspectRatio);
                StorageModule.this.cropView.applyConfig();
            }
        });
        // The list lives in the preference screen's layout, not in the crop view.
        RecyclerView ratioList = prefScreen.getRootView().findViewById(R.id.aspect_ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(cropView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(adapter);
    }

    /**
     * Each call makes a new temporary destination, so each crop writes its own file.
     */
    public TagSaveConfig getCropConfig() {
        return new TagSaveConfig(format, quality, CaptureFiles.createTempUri());
    }

    @Override
    public void saveBoolean(String key, boolean value) {
        if (key.equals(keys.dynamicCropKey)) {
            config.setDynamicCrop(value);
        } else if (key.equals(keys.drawGridKey)) {
            config.setDrawGrid(value);
        } else if (key.equals(keys.dashedGridKey)) {
            config.setDashedGrid(value);
        } else if (key.equals(keys.scaleGestureKey)) {
            config.setScaleEnabled(value);
        } else if (key.equals(keys.translateGestureKey)) {
            config.setTranslateEnabled(value);
        }
        // This also runs for an unmatched key, where it only redraws.
        cropView.applyConfig();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        if (key.equals(keys.dynamicCropKey)) {
            return config.isDynamicCrop();
        } else if (key.equals(keys.drawGridKey)) {
            return config.isDrawGrid();
        } else if (key.equals(keys.dashedGridKey)) {
            return config.isDashedGrid();
        } else if (key.equals(keys.scaleGestureKey)) {
            return config.isScaleEnabled();
        } else if (key.equals(keys.translateGestureKey)) {
            return config.isTranslateEnabled();
        }
        return defaultVal;
    }

    @Override
    public void saveInt(String key, int value) {
        if (key.equals(keys.cornerColorKey)) {
            config.setCornerColor(value);
        } else if (key.equals(keys.borderColorKey)) {
            config.setBorderColor(value);
        } else if (key.equals(keys.gridColorKey)) {
            config.setGridColor(value);
        } else if (key.equals(keys.overlayColorKey)) {
            config.setOverlayColor(value);
        } else if (key.equals(keys.scaleKey)) {
            // The stored value is a percent of the zoom range: 50 sets getScale to 0.5, halfway
            // between just covering the frame and the zoom limit.
            cropView.setScale(value / 100f);
        } else if (key.equals(keys.qualityKey)) {
            quality = value;
        }
        cropView.applyConfig();
    }

    @Override
    public int getInt(String key, int defaultVal) {
        if (key.equals(keys.cornerColorKey)) {
            return config.getCornerColor();
        } else if (key.equals(keys.borderColorKey)) {
            return config.getBorderColor();
        } else if (key.equals(keys.gridColorKey)) {
            return config.getGridColor();
        } else if (key.equals(keys.overlayColorKey)) {
            return config.getOverlayColor();
        } else if (key.equals(keys.scaleKey)) {
            // This is the inverse of saveInt: a scale of 0.5 reads back as 50, and before an image
            // is fitted getScale is 0, so this reads 0.
            return Math.round(cropView.getScale() * 100);
        } else if (key.equals(keys.qualityKey)) {
            return quality;
        }
        return defaultVal;
    }

    @Override
    public void saveString(String key, String value) {
        if (key.equals(keys.cropShapeKey)) {
            // Any value other than exactly Oval selects the rectangle.
            config.setOval("Oval".equals(value));
        } else if (key.equals(keys.saveFormatKey)) {
            // The value must be a CompressFormat constant name such as JPEG or PNG; any other
            // string makes valueOf throw IllegalArgumentException.
            format = Bitmap.CompressFormat.valueOf(value);
        }
        cropView.applyConfig();
    }

    @Override
    public String getString(String key, String defaultVal) {
        if (key.equals(keys.cropShapeKey)) {
            return config.isOval() ? "Oval" : "Rectangle";
        } else if (key.equals(keys.saveFormatKey)) {
            return format.name();
        }
        return defaultVal;
    }
}
