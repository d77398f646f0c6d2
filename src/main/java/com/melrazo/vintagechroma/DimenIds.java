package com.melrazo.vintagechroma;

import com.bravador.forinstagram.R;

/** Dimensions of the colour picker. */
public final class DimenIds {
    public static final int CHANNEL_MARGIN_TOP = R.dimen.chroma_channel_margin_top;
    public static final int CHANNEL_MARGIN_BOTTOM = R.dimen.chroma_channel_margin_bottom;
}
