/*
 * Builds one row per color channel, holding a name label, a value label and a seek bar whose range
 * ends at the channel's max. The constructor reads the channel's starting progress out of the
 * given color through its extractor, and throws if it falls outside the channel's min..max, before
 * inflating the row. Each seek bar change writes the new progress back into the shared
 * ColorChannel object, refreshes the label and then calls the registered ChangeListener. The
 * listener is dropped when the view leaves the window.
 */
package com.melrazo.vintagechroma.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravador.forinstagram.R;
import com.melrazo.vintagechroma.IndicatorMode;
import com.melrazo.vintagechroma.colormode.ColorChannel;

public class ChannelView extends RelativeLayout {

    private final ColorChannel channel;
    private final IndicatorMode indicatorMode;
    private Context context;

    private ChangeListener listener;

    public ChannelView(ColorChannel channel,
                       int color,
                       IndicatorMode indicatorMode,
                       Context context) {

        super(context);

        this.channel = channel;
        this.indicatorMode = indicatorMode;
        this.context = context;

        // The progress must be stored before the range check and before binding, since both read
        // it back from the channel.
        channel.setProgress(channel.getExtractor().extract(color));

        if (channel.getProgress() < channel.getMin()
                || channel.getProgress() > channel.getMax())
            throw new IllegalArgumentException("Initial progress for channel: "
                    + channel.getClass().getSimpleName() + " " +
                    "must be between " + channel.getMin() + " and " + channel.getMax());

        View content = inflate(context, R.layout.chroma_channel_row, this);
        bindViews(content);
    }

    private void bindViews(View content) {

        TextView channelName = content.findViewById(R.id.chroma_channel_name);
        channelName.setText(context.getString(channel.getNameResId()));

        final TextView valueText = content.findViewById(R.id.chroma_channel_value);
        setValueText(valueText, channel.getProgress());

        SeekBar seekBar = content.findViewById(R.id.chroma_channel_seekbar);
        seekBar.setMax(channel.getMax());
        // Progress is set after the max, so a value above the SeekBar's previous max (for example
        // 255 against the default of 100) is not clipped.
        seekBar.setProgress(channel.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The channel object is changed in place; the panel's listener later reads it back
                // through getChannel to rebuild the color.
                channel.setProgress(progress);
                setValueText(valueText, progress);
                // The listener is null until setChangeListener is called, and again after the view
                // detaches.
                if (listener != null)
                    listener.onChannelChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not needed
            }
        });
    }

    private void setValueText(TextView valueText, int progress) {
        // HEX mode prints lowercase with no padding, so 255 shows as ff and 10 as a; any other
        // mode prints decimal.
        valueText.setText(indicatorMode == IndicatorMode.HEX
                ? Integer.toHexString(progress)
                : String.valueOf(progress));
    }

    public void setChangeListener(ChangeListener l) {
        this.listener = l;
    }

    public ColorChannel getChannel() {
        return channel;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener stops callbacks into the panel once this row leaves the window.
        listener = null;
    }

    public interface ChangeListener {
        void onChannelChanged();
    }
}
