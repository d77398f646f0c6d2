/*
 * Lays out a color preview, one ChannelView per channel of the chosen mode's model, and an
 * optional OK/Cancel bar. The constructor stores the initial color and the modes before building
 * the views, because buildChannelViews reads them. Whenever any row changes, one shared listener
 * gathers every row's channel, turns them into a color with the model's toColor, stores the result
 * as currentColor and repaints the preview. setSelectionListener looks its buttons up in the
 * inflated layout, so it works only after construction.
 */
package com.melrazo.vintagechroma.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravador.forinstagram.R;
import com.melrazo.vintagechroma.IndicatorMode;
import com.melrazo.vintagechroma.colormode.ColorChannel;
import com.melrazo.vintagechroma.colormode.ColorMode;

import java.util.ArrayList;
import java.util.List;

public class ColorPanel extends RelativeLayout {

    public static final ColorMode DEFAULT_MODE = ColorMode.RGB;
    private static final IndicatorMode DEFAULT_INDICATOR_MODE = IndicatorMode.DECIMAL;

    private final ColorMode colorMode;
    private IndicatorMode indicatorMode;

    /**
     * This is the latest composed color. It starts as the initial color, is replaced on every
     * channel change, and is what OK reports.
     */
    private int currentColor;

    public interface SelectionListener {
        void onColorSelected(int color);

        void onCancelled();
    }

    public ColorPanel(int initialColor, ColorMode colorMode, IndicatorMode defaultIndicatorMode, Context context) {

        super(context);
        this.indicatorMode = defaultIndicatorMode;
        this.colorMode = colorMode;
        this.currentColor = initialColor;
        buildChannelViews();
    }

    public void setSelectionListener(final SelectionListener listener) {

        // This relies on chroma_color_panel having been inflated into this panel by
        // buildChannelViews during construction.
        final LinearLayout buttonBar = findViewById(R.id.chroma_button_bar);

        final Button buttonOk = buttonBar.findViewById(R.id.chroma_button_ok);
        final Button buttonCancel = buttonBar.findViewById(R.id.chroma_button_cancel);

        if (listener != null) {

            buttonBar.setVisibility(VISIBLE);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentColor is read at click time, so OK reports the color after all edits,
                    // not the one held when the listener was registered.
                    listener.onColorSelected(currentColor);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancelled();
                }
            });

        } else {

            // A null listener hides the bar and removes the click handlers, so the buttons no
            // longer hold the earlier listener.
            buttonBar.setVisibility(GONE);
            buttonOk.setOnClickListener(null);
            buttonCancel.setOnClickListener(null);
        }
    }

    void buildChannelViews() {

        // The inflated layout is attached to this panel, so the findViewById calls that follow
        // resolve inside it.
        inflate(getContext(), R.layout.chroma_color_panel, this);

        setClipToPadding(false);

        final View preview = findViewById(R.id.chroma_preview);
        preview.setBackgroundColor(currentColor);

        List<ColorChannel> channels = colorMode.getModel().getChannels();
        final List<ChannelView> channelViews = new ArrayList<>();

        for (ColorChannel channel : channels) {
            // Every row reads its channel's starting value from the same currentColor; a value out
            // of the channel's range throws from the ChannelView constructor and aborts the panel.
            channelViews.add(new ChannelView(channel, currentColor, indicatorMode, getContext()));
        }

        ChannelView.ChangeListener channelChangeListener = new ChannelView.ChangeListener() {
            @Override
            public void onChannelChanged() {
                // The list is rebuilt on each change in the order of channelViews, which follows
                // getChannels, so toColor receives the channels in the model's own order.
                List<ColorChannel> channels = new ArrayList<ColorChannel>();
                for (ChannelView channelView : channelViews) {
                    channels.add(channelView.getChannel());
                }
                currentColor = colorMode.getModel().toColor(channels);
                preview.setBackgroundColor(currentColor);
            }
        };

        ViewGroup channelContainer = findViewById(R.id.chroma_channel_container);

        for (ChannelView channelView : channelViews) {
            channelContainer.addView(channelView);
            // The cast holds only if the container creates LinearLayout params in addView, and
            // those params exist only after addView; that is why the margins are set afterwards.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) channelView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.chroma_channel_margin_top);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.chroma_channel_margin_bottom);
            // All rows share one listener, so a change in any channel recomputes the color from
            // all of them.
            channelView.setChangeListener(channelChangeListener);
        }
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public IndicatorMode getIndicatorMode() {
        return indicatorMode;
    }

}
