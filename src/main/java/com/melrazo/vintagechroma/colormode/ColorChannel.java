/*
 * Holds one colour channel's fixed range and extractor, plus a mutable value that a colour mode
 * reads back when it rebuilds a colour.
 */
package com.melrazo.vintagechroma.colormode;

/** One channel of a colour mode: its name, its range and the current value (progress). */
public class ColorChannel {

    private final int nameResId;
    private final int min;
    private final int max;
    private final ColorExtractor extractor;
    /**
     * Starts at 0 and is stored as given; setProgress does not clamp it to min..max.
     */
    private int progress;

    public ColorChannel(int nameResId, int min, int max, ColorExtractor extractor) {
        this.nameResId = nameResId;
        this.min = min;
        this.max = max;
        this.extractor = extractor;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public ColorExtractor getExtractor() {
        return extractor;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Reads this channel's value out of a colour int. */
    public interface ColorExtractor {
        /**
         * Returns the channel's value from a colour, for example 255 for the red channel of opaque
         * white.
         */
        int extract(int color);
    }
}
