/*
 * Static geometry helpers for density conversion, null checks, clamping and moving or growing a
 * RectF, all without keeping any state.
 */
package com.sample.tag.util;

import android.content.res.Resources;
import android.graphics.RectF;

import java.util.List;

public class TagUtils {

    /**
     * Uses the system resources, so it works without a Context (SelectionView calls it statically).
     */
    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 1 dp at density 1.5 gives 2 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * An empty list has no non-null item, so it returns true.
     */
    public static boolean allNull(List<?> items) {
        for (Object item : items) {
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    public static float clamp(float value, float min, float max) {
        // Max is applied first, so if min exceeds max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Writes initial moved by dx, dy into out, stopped at the edges of a width x height area.
     */
    public static void offsetWithinBounds(RectF initial, float dx, float dy, int width, int height, RectF out) {
        out.set(initial);
        // Each delta is clamped so the moved rect stays inside 0..width and 0..height. For
        // example, with left 10, right 50 and width 100, dx is held to -10..50: a dx of -30
        // becomes -10 and a dx of 80 becomes 50.
        out.offset(clamp(dx, -initial.left, width - initial.right),
                clamp(dy, -initial.top, height - initial.bottom));
    }

    /**
     * Grows rect by amount on every side.
     */
    public static void expand(float amount, RectF rect) {
        rect.inset(-amount, -amount);
    }
}
