/*
 * Overlay that lets the user move a crop rectangle by dragging inside it, or resize it by dragging
 * its four corner handles with one or more fingers. The handles share four PointF corners, so
 * moving one handle also moves the neighbouring corners, and cropRect is rebuilt from the top-left
 * and bottom-right handles. applyConfig allocates the pointer map, the handle array and the
 * drawing offsets that layout and touch handling use. Assigned handles in activePointers mean a
 * resize and a non-null touchOrigin means a drag; endGesture, or releasing the last handle,
 * reports the new rect.
 */
package com.sample.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.sample.tag.config.TagConfig;
import com.sample.tag.drawing.HandleDrawer;
import com.sample.tag.util.TagUtils;

import java.util.Arrays;

@SuppressLint("ViewConstructor")
class SelectionView extends OverlayView {

    private static final float HANDLE_RADIUS = TagUtils.dpToPx(24);

    /**
     * Maps each pointer id to the handle that finger grabbed; a non-empty map means a resize is in
     * progress.
     */
    private SparseArray<Handle> activePointers;
    private Handle[] handles;
    /**
     * Per-handle x/y offsets passed to the handle drawer, indexed like handles.
     */
    private float[][] handleOffsets;
    private PointF touchOrigin;

    /**
     * Copy of cropRect taken when a drag starts. Drag offsets are applied to this copy, and at the
     * end it is compared with cropRect to detect a change.
     */
    private RectF initialBounds;

    public SelectionView(Context context, TagConfig config) {
        super(context, config);
    }

    private boolean hasActiveHandles() {
        // All handles are created together, so checking slot 0 covers the array; they are also not
        // drawn while the rect is narrower than the minimum width.
        return handles[0] != null && handles[0].isMovable();
    }

    private float[][] createHandleOffsets(final float radius) {
        // The slots are top-left, top-right, bottom-left and bottom-right, matching handles. The
        // signs point from each corner toward the inside of the rect: with radius 12, top-left
        // gets (12,12) and bottom-right gets (-12,-12).
        float[][] offsets = new float[4][2];
        offsets[0] = new float[] { radius, radius};
        offsets[2] = new float[] { radius,-radius};
        offsets[1] = new float[] {-radius, radius};
        offsets[3] = new float[] {-radius,-radius};
        return offsets;
    }

    private void layoutHandles() {

        if (cropRect.width() > 0 && cropRect.height() > 0) {

            // Handles are created once, on the first layout with a non-empty rect
            if (TagUtils.allNull(Arrays.asList(handles))) {
                PointF topLeft = new PointF(cropRect.left, cropRect.top);
                PointF bottomLeft = new PointF(cropRect.left, cropRect.bottom);
                PointF topRight = new PointF(cropRect.right, cropRect.top);
                PointF bottomRight = new PointF(cropRect.right, cropRect.bottom);

                // Each handle holds its own corner, the corner with the same y (horizontal peer)
                // and the corner with the same x (vertical peer). The four PointF objects are
                // shared, which keeps the edges aligned when one handle moves.
                handles[0] = new Handle(topLeft, topRight, bottomLeft);
                handles[2] = new Handle(bottomLeft, bottomRight, topLeft);
                handles[1] = new Handle(topRight, topLeft, bottomRight);
                handles[3] = new Handle(bottomRight, bottomLeft, topRight);

            }
            else {
                // Later layouts keep the same points and only move them to the new rect.
                updateHandles();
            }
        }
    }

    @Override
    public boolean isDragging() {
        return touchOrigin != null;
    }

    @Override
    public boolean isResizing() {
        return activePointers.size() != 0;
    }

    private void endGesture() {

        if (initialBounds != null && !initialBounds.equals(cropRect)) {
            notifyCropRectChanged();
        }

        // A resize that still holds handles is reported even when the rect ended up unchanged.
        if (activePointers.size() > 0) {
            notifyCropRectChanged();
        }

        // Resetting these fields makes isDragging and isResizing false before the next gesture.
        activePointers.clear();
        touchOrigin = null;
        initialBounds = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A disabled overlay draws nothing, not even the base overlay.
        if (!overlayEnabled) {
            return;
        }

        super.onDraw(canvas);

        if (hasActiveHandles()) {
            HandleDrawer handleDrawer = config.getHandleDrawer();

            for (int i=0; i< handles.length; i++) {
                float x = handles[i].getX();
                float y = handles[i].getY();
                handleDrawer.drawHandle(canvas, x, y, handleOffsets[i][0], handleOffsets[i][1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!overlayEnabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;

            case MotionEvent.ACTION_UP:
                endGesture();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;

            default:
                // Unhandled actions are declined and do not trigger a redraw.
                return false;
        }

        invalidate();
        return true;
    }

    private void onPointerMove(MotionEvent event) {

        // Resize is checked before drag; onActionDown sets up only one of the two states for a
        // gesture.
        if (isResizing()) {

            // Each finger that holds a handle moves it, clamped to the view: a finger at x=-5 in a
            // 300px view moves its handle to 0.
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pointerId = event.getPointerId(i);
                Handle handle = activePointers.get(pointerId);
                if (handle != null) {
                    float x = TagUtils.clamp(event.getX(i), 0, getWidth());
                    float y = TagUtils.clamp(event.getY(i), 0, getHeight());
                    handle.moveTo(x, y);
                }
            }

            // The handles move first; then the rect is rebuilt from corners 0 and 3.
            updateSelectionFromHandles();

        } else if (isDragging()) {

            // Calculate the drag movement offsets
            float offsetX = event.getX() - touchOrigin.x;
            // Offsets are measured from the first touch and applied to initialBounds, so each move
            // sets an absolute position instead of adding up deltas. For example, origin (100,100)
            // with the finger at (130,90) shifts the starting rect by (30,-10).
            float offsetY = event.getY() - touchOrigin.y;

            TagUtils.offsetWithinBounds(
                    initialBounds,
                    offsetX,
                    offsetY,
                    getWidth(),
                    getHeight(),
                    cropRect
            );

            // The handles must follow the moved rect, for drawing and for later hit tests.
            updateHandles();
        }
    }

    private void onPointerUp(MotionEvent event) {
        // The last pointer arrives as ACTION_UP instead, so it is still in activePointers when
        // endGesture checks for a resize. When the last handle's finger lifts before a finger
        // without a handle, the resize ends and is notified here.
        int pointerId = event.getPointerId(event.getActionIndex());
        if (activePointers.get(pointerId) != null) {
            activePointers.remove(pointerId);
            if (activePointers.size() == 0) {
                notifyCropRectChanged();
            }
        }
    }

    private void onActionDown(MotionEvent event) {

        // A touch on a handle starts a resize; otherwise a touch inside the rect starts a drag. A
        // touch anywhere else starts nothing, but onTouchEvent still consumes it.
        if (!tryAssignHandle(event)) {

            int index = event.getActionIndex();

            if (cropRect.contains(event.getX(index), event.getY(index))) {
                touchOrigin = new PointF(event.getX(index), event.getY(index));
                initialBounds = new RectF(cropRect);
            }
        }
    }

    private void onPointerDown(MotionEvent event) {
        // Extra fingers can grab handles only after a resize has begun; during a drag, or when
        // idle, they are ignored.
        if (isResizing()) {
            tryAssignHandle(event);
        }
    }

    private boolean assignHandle(int pointerId, float x, float y) {

        // When hit areas overlap on a small rect, the first handle in array order wins.
        for (Handle handle : handles) {
            if (handle.containsPoint(x, y)) {
                activePointers.put(pointerId, handle);
                return true;
            }
        }

        return false;
    }

    private boolean tryAssignHandle(MotionEvent event) {
        int index = event.getActionIndex();
        return assignHandle(
                event.getPointerId(index),
                event.getX(index),
                event.getY(index)
        );
    }

    @Override
    public void setCropRect(RectF bounds) {
        super.setCropRect(bounds);
        // Handles are created or moved only after the base class has stored the new rect.
        layoutHandles();
        invalidate();
    }

    @Override
    public void refresh() {
        super.refresh();
        layoutHandles();
    }

    private void updateHandles() {
        // Placing opposite corners 0 and 3 repositions all four shared points. They are placed
        // unclamped, since the peers still hold the old rect.
        handles[0].placeAt(cropRect.left, cropRect.top);
        handles[3].placeAt(cropRect.right, cropRect.bottom);
    }

    private void updateSelectionFromHandles() {
        cropRect.set(
                handles[0].getX(), handles[0].getY(),
                handles[3].getX(), handles[3].getY()
        );
    }

    @Override
    protected void applyConfig(TagConfig config) {
        super.applyConfig(config);
        activePointers = new SparseArray<>();
        handles = new Handle[4];
        // The offsets scale with the smaller minimum size: a minimum width of 100 and height of 60
        // give a radius of 18.
        handleOffsets = createHandleOffsets(Math.min(config.getMinWidth(), config.getMinHeight()) * 0.3f);
    }

    private class Handle {

        private PointF point;
        private PointF horizontalPeer;
        private PointF verticalPeer;

        private RectF hitArea;

        public Handle(PointF point, PointF horizontalPeer, PointF verticalPeer) {
            this.point = point;
            this.horizontalPeer = horizontalPeer;
            this.verticalPeer = verticalPeer;
            hitArea = new RectF();
        }

        // Keeps the coordinate at least minDistance away from the peer, on its current side
        private float clampCoordinate(final float current,
                                      final float target,
                                      final float peer,
                                      final int minDistance) {
            // The target is kept only if it stays on the same side of the peer as the current
            // coordinate and more than minDistance away from it; otherwise it snaps to exactly
            // minDistance from the peer on that side. With peer 200, current 50 and min 100, a
            // target of 80 is kept, while 150 and 250 both become 100.
            boolean isDistant = Math.abs(target - peer) > minDistance;
            boolean isSmaller = peer > current;

            float clampedCoordinate = isSmaller ?
                    peer - minDistance : peer + minDistance;

            return ((isSmaller && target < peer) ||
                    (!isSmaller && target > peer)) & isDistant ?
                    target : clampedCoordinate;
        }

        public boolean containsPoint(float x, float y) {
            // The hit area is rebuilt from the current corner and expanded by HANDLE_RADIUS on
            // every call, since the corner moves.
            hitArea.set(point.x, point.y, point.x, point.y);
            TagUtils.expand(HANDLE_RADIUS, hitArea);
            return hitArea.contains(x, y);
        }

        public boolean isMovable() {
            float distance = Math.abs(point.x - horizontalPeer.x);
            return distance >= config.getMinWidth();
        }

        public void moveTo(float x, float y) {
            // x is clamped against the corner sharing this y and copied to the corner sharing this
            // x, and y the other way round, so the rect stays axis-aligned.
            x = clampCoordinate(point.x, x, horizontalPeer.x, config.getMinWidth());
            point.x = x;
            verticalPeer.x = x;
            y = clampCoordinate(point.y, y, verticalPeer.y, config.getMinHeight());
            point.y = y;
            horizontalPeer.y = y;
        }

        public void placeAt(float x, float y) {
            // Unlike moveTo, this enforces no minimum size.
            point.set(x, y);
            verticalPeer.x = x;
            horizontalPeer.y = y;
        }

        public float getX() {
            return point.x;
        }

        public float getY() {
            return point.y;
        }

        @Override
        public String toString() {
            return point.toString();
        }
    }
}
