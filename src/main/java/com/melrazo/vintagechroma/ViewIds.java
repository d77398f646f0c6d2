package com.melrazo.vintagechroma;

import com.bravador.forinstagram.R;

/** View ids inside the colour picker's layouts. */
public final class ViewIds {
    public static final int PREVIEW = R.id.chroma_preview;
    public static final int CHANNEL_CONTAINER = R.id.chroma_channel_container;
    public static final int BUTTON_BAR = R.id.chroma_button_bar;
    public static final int CONFIRM_BUTTON = R.id.chroma_button_ok;
    public static final int CANCEL_BUTTON = R.id.chroma_button_cancel;
    public static final int CHANNEL_NAME = R.id.chroma_channel_name;
    public static final int CHANNEL_VALUE = R.id.chroma_channel_value;
    public static final int CHANNEL_SEEKBAR = R.id.chroma_channel_seekbar;
}
