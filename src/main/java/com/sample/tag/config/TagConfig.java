/*
 * A mutable set of crop settings shared by one crop view, its overlay and its handle drawer, all
 * of which read it on every draw. Setters only store values, and nothing changes on screen until
 * the crop view's applyConfig runs. Defaults: free ratio, fixed frame, rectangle, grid on and
 * solid, both image gestures on.
 */
package com.sample.tag.config;

import com.sample.tag.Progress;
import com.sample.tag.drawing.HandleDrawer;
import com.sample.tag.util.TagUtils;

/**
 * The crop view's settings: the frame and its drawing, and which image gestures are on.
 */
public class TagConfig {

    /**
     * Colours are ARGB ints; the overlay default is a translucent black and the grid default a
     * translucent white.
     */
    private int overlayColor = 0x99000000;
    private int borderColor = 0xFFFFFFFF;
    private int cornerColor = 0xFFFFFFFF;
    private int gridColor = 0x80FFFFFF;
    /**
     * Converted once at construction and never changed; OverlayView sizes its corner arms from
     * these.
     */
    private final int minWidth = TagUtils.dpToPx(40);
    private final int minHeight = TagUtils.dpToPx(40);
    /**
     * Width to height of the frame; Progress.UNSET leaves it free.
     */
    private Progress aspectRatio = Progress.UNSET;
    /**
     * Chooses the overlay type: true replaces the fixed frame with a SelectionView on the next
     * applyConfig.
     */
    private boolean dynamicCrop;
    private boolean drawGrid = true;
    private boolean dashedGrid;
    private boolean oval;
    /**
     * Checked on each gesture, so a change applies to the next touch without applyConfig.
     */
    private boolean scaleEnabled = true;
    private boolean translateEnabled = true;
    /**
     * Built with this config, so it always reads the current corner colour.
     */
    private final HandleDrawer handleDrawer = new HandleDrawer(this);

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public void setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public Progress getAspectRatio() {
        return aspectRatio;
    }

    /**
     * The crop view compares ratios by reference, so setting a different object re-lays the frame
     * even if the ratio is equal.
     */
    public void setAspectRatio(Progress aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public void setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
    }

    public boolean isDrawGrid() {
        return drawGrid;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }

    public boolean isDashedGrid() {
        return dashedGrid;
    }

    public void setDashedGrid(boolean dashedGrid) {
        this.dashedGrid = dashedGrid;
    }

    /**
     * The crop shape: an oval inside the frame, or the frame's rectangle.
     */
    public boolean isOval() {
        return oval;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isTranslateEnabled() {
        return translateEnabled;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    public HandleDrawer getHandleDrawer() {
        return handleDrawer;
    }
}
