/*
 * Animates from one matrix to another over 200 ms with ease-in-out timing and hands each frame to
 * a caller's update listener. A ValueAnimator drives MatrixEvaluator, which uses MatrixMeasurer to
 * reduce each end matrix to x, y and a single scale, interpolates those three numbers and rebuilds
 * a matrix from them. The output matrix therefore only ever holds uniform scale and translation.
 * The caller's listener is held through a weak reference.
 */
package com.bravador.forinstagram.ui2;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sample.tag.util.MatrixMeasurer;

import java.lang.ref.WeakReference;

public class AnimationHelper {

    /**
     * Each call builds its own animator and evaluator, so animations running at the same time
     * never share cached measurements.
     */
    public void animateMatrix(Matrix from, Matrix to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator va = ValueAnimator.ofObject(new MatrixEvaluator(), from, to);
        // The animator keeps only a weak reference to the caller's listener; once that listener is
        // collected, later frames are dropped while the animator runs to its end.
        va.addUpdateListener(new WeakUpdateListener(listener));
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(200);
        va.start();
    }

    private static class WeakUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<ValueAnimator.AnimatorUpdateListener> listenerRef;

        private WeakUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
            this.listenerRef = new WeakReference<ValueAnimator.AnimatorUpdateListener>(listener);

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ValueAnimator.AnimatorUpdateListener listener = listenerRef.get();
            if (listener != null)
                listener.onAnimationUpdate(animation);

        }
    }

    private static class MatrixEvaluator implements TypeEvaluator<Matrix> {

        private FloatEvaluator floatEvaluator;
        /**
         * Reused and returned on every frame, so a listener that needs a frame's matrix after the
         * next update must copy it.
         */
        private Matrix tempMatrix;

        /**
         * Kept only for an identity check, so the cached numbers are recomputed when different
         * matrix objects are passed, not when the same objects are mutated.
         */
        private Matrix startMatrix;
        private Matrix endMatrix;

        private float startX, startY, startScale;
        private float endX, endY, endScale;

        public MatrixEvaluator() {
            tempMatrix = new Matrix();
            floatEvaluator = new FloatEvaluator();
        }

        private void cacheValues(Matrix startMatrix, Matrix endMatrix) {

            MatrixMeasurer measurer = new MatrixMeasurer();
            startX = measurer.getX(startMatrix);
            startY = measurer.getY(startMatrix);
            startScale = measurer.getScale(startMatrix);
            endX = measurer.getX(endMatrix);
            endY = measurer.getY(endMatrix);
            endScale = measurer.getScale(endMatrix);

            this.startMatrix = startMatrix;
            this.endMatrix = endMatrix;

        }

        private boolean matricesChanged(Matrix startMatrix, Matrix endMatrix) {
            return this.startMatrix != startMatrix || this.endMatrix != endMatrix;
        }

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            // The end matrices are measured once per start/end pair instead of every frame. For
            // example, at fraction 0.5 with startScale 1 and endScale 3, the frame's scale is 2.
            if (matricesChanged(startValue, endValue)) {
                cacheValues(startValue, endValue);
            }

            float x = floatEvaluator.evaluate(fraction, startX, endX);
            float y = floatEvaluator.evaluate(fraction, startY, endY);
            float scale = floatEvaluator.evaluate(fraction, startScale, endScale);

            tempMatrix.reset();
            // Scaling before translating keeps x and y in unscaled units; in the other order, the
            // translation would be multiplied by the scale.
            tempMatrix.postScale(scale, scale);
            tempMatrix.postTranslate(x, y);
            return tempMatrix;
        }
    }
}
