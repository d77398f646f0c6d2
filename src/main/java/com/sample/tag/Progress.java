/*
 * Immutable pair of a progress value and its max, with a fraction and a fullness check; UNSET
 * stores -1 for both.
 */
package com.sample.tag;

public class Progress {

    public static final Progress UNSET = new Progress(-1, -1);

    private final int progress;
    private final int max;

    public Progress(int progress, int max) {
        this.progress = progress;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public float getFraction() {
        // Float division keeps the fraction, so 3 of 4 gives 0.75; for UNSET it gives 1.0, and
        // isFull is also true.
        return progress / (float) max;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFull() {
        return progress == max;
    }
}
