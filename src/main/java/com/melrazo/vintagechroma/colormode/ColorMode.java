/*
 * Each constant wraps a Model that splits a colour int into ColorChannel objects and turns their
 * progress values back into a colour. RGB is the only mode here.
 */
package com.melrazo.vintagechroma.colormode;

import android.graphics.Color;

import com.bravador.forinstagram.R;

import java.util.Arrays;
import java.util.List;

/** Colour modes of the picker. Each model splits a colour into channels and joins them back. */
public enum ColorMode {

    RGB(new Model() {
        @Override
        public List<ColorChannel> getChannels() {
            // Red, green and blue come in that order, each ranging 0 to 255 and read with Color's
            // channel getters.
            return Arrays.asList(
                    new ColorChannel(R.string.chroma_red, 0, 255, Color::red),
                    new ColorChannel(R.string.chroma_green, 0, 255, Color::green),
                    new ColorChannel(R.string.chroma_blue, 0, 255, Color::blue));
        }

        @Override
        public int toColor(List<ColorChannel> channels) {
            // Channels are read by index 0, 1 and 2, so the list must come from getChannels;
            // Color.rgb gives a fully opaque colour.
            return Color.rgb(channels.get(0).getProgress(), channels.get(1).getProgress(),
                    channels.get(2).getProgress());
        }
    });

    private final Model model;

    ColorMode(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    public interface Model {
        /** Fresh channels on each call, in the order toColor expects them. */
        List<ColorChannel> getChannels();

        int toColor(List<ColorChannel> channels);
    }
}
