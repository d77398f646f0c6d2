/*
 * Pulls the translation and scale out of a Matrix by copying its nine values into one buffer and
 * reading the needed slot.
 */
package com.sample.tag.util;

import android.graphics.Matrix;

/**
 * Reads the translation and the scale of a matrix that only scales uniformly and translates.
 */
public class MatrixMeasurer {

    /**
     * Each getter refills this buffer, so every result comes from the matrix passed in that call
     * and no value is kept between calls.
     */
    private final float[] values = new float[9];

    public float getX(Matrix matrix) {
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public float getY(Matrix matrix) {
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    public float getScale(Matrix matrix) {
        matrix.getValues(values);
        // Only the X scale is read; under the class comment's uniform-scale rule it also stands
        // for the Y scale.
        return values[Matrix.MSCALE_X];
    }
}
