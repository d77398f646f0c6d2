package com.melrazo.vintagechroma;

import com.bravador.forinstagram.R;

/** Layouts of the colour picker. */
public final class LayoutIds {
    public static final int COLOR_PANEL = R.layout.chroma_color_panel;
    public static final int CHANNEL_VIEW = R.layout.chroma_channel_row;
}
