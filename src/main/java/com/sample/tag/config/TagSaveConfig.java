/*
 * An immutable bundle of output format, quality and destination, read by crop's background thread.
 */
package com.sample.tag.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * How and where a crop is written.
 */
public class TagSaveConfig {

    public final Bitmap.CompressFormat format;
    /**
     * Passed to Bitmap.compress, which ignores it for lossless formats such as PNG.
     */
    public final int quality;
    public final Uri destination;

    public TagSaveConfig(Bitmap.CompressFormat format, int quality, Uri destination) {
        this.format = format;
        this.quality = quality;
        this.destination = destination;
    }
}
