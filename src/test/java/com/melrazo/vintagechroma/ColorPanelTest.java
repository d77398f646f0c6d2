/*
 * Builds ColorPanel views directly, without a dialog, and checks the channel rows, the preview and
 * the OK and Cancel callbacks. values joins the value text of every channel row in display order,
 * so one string shows all channels. The reports list records each callback in the order it
 * arrived, so the sequence of calls can be checked as one list.
 */
package com.melrazo.vintagechroma;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravador.forinstagram.R;
import com.melrazo.vintagechroma.colormode.ColorMode;
import com.melrazo.vintagechroma.view.ColorPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPanelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This list fills only while the listener below is set on a panel.
     */
    private final List<String> reports = new ArrayList<>();

    /**
     * Each callback is recorded as text, with OK reporting the colour in hex.
     */
    private final ColorPanel.SelectionListener listener = new ColorPanel.SelectionListener() {
        @Override
        public void onColorSelected(int color) {
            reports.add("ok " + Integer.toHexString(color));
        }

        @Override
        public void onCancelled() {
            reports.add("cancel");
        }
    };

    @Test
    public void panelShowsChannelsAndReportsTheEditedColour() {
        ColorPanel panel = new ColorPanel(Color.rgb(255, 10, 0), ColorMode.RGB, IndicatorMode.DECIMAL, context);
        // In RGB decimal mode there is one row per channel: red 255, green 10, blue 0.
        assertEquals("255 10 0", values(panel));
        ColorPanel hex = new ColorPanel(Color.rgb(255, 10, 0), ColorMode.RGB, IndicatorMode.HEX, context);
        // Hex mode shows the same values unpadded, so 255 becomes ff and 10 becomes a.
        assertEquals("ff a 0", values(hex));

        // Moving the green slider changes the green value, the preview and the reported colour.
        View green = channels(panel).getChildAt(1);
        ((SeekBar) green.findViewById(R.id.chroma_channel_seekbar)).setProgress(128);
        assertEquals("255 128 0", values(panel));
        int expected = Color.rgb(255, 128, 0);
        // The preview background follows the edited colour, rgb(255, 128, 0).
        assertEquals(expected, ((ColorDrawable) panel.findViewById(R.id.chroma_preview).getBackground()).getColor());

        View bar = panel.findViewById(R.id.chroma_button_bar);
        // The OK and Cancel bar stays hidden until a listener is set.
        assertEquals(View.GONE, bar.getVisibility());
        panel.setSelectionListener(listener);
        assertEquals(View.VISIBLE, bar.getVisibility());
        panel.findViewById(R.id.chroma_button_ok).performClick();
        panel.findViewById(R.id.chroma_button_cancel).performClick();
        // OK reports the edited colour, not the one the panel was built with.
        assertEquals("[ok " + Integer.toHexString(expected) + ", cancel]", reports.toString());

        // Clearing the listener hides the bar and the buttons report nothing more.
        panel.setSelectionListener(null);
        assertEquals(View.GONE, bar.getVisibility());
        panel.findViewById(R.id.chroma_button_ok).performClick();
        // The count stays at two, so the cleared listener received nothing.
        assertEquals(2, reports.size());
    }

    private static ViewGroup channels(ColorPanel panel) {
        return panel.findViewById(R.id.chroma_channel_container);
    }

    private static String values(ColorPanel panel) {
        ViewGroup channels = channels(panel);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView value = channels.getChildAt(i).findViewById(R.id.chroma_channel_value);
            // Values are space-separated with no leading space.
            text.append(i > 0 ? " " : "").append(value.getText());
        }
        return text.toString();
    }
}
