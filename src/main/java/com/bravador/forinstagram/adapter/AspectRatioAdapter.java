/*
 * Lists crop aspect ratios in a RecyclerView and keeps the single selection in a static field that
 * CropActivity reads through isRatioSupported. The ratio set depends on AppConfig.isPanoramaCrop,
 * and constructing an adapter resets both the selection and the list of locked ratio keys. Clicks
 * move the highlight between previews and notify the listener only when the ratio actually
 * changes.
 */
package com.bravador.forinstagram.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravador.forinstagram.R;
import com.bravador.forinstagram.view.AspectRatioPreviewView;
import com.sample.tag.Progress;
import com.sample.tag.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.RatioViewHolder> {

    /**
     * Holds "a:b" keys compared by exact string match in isRatioSupported; static, so it is shared
     * by every instance.
     */
    private static List<String> supportedRatios;

    /**
     * Static so CropActivity can read it without the adapter; each constructor overwrites it, and
     * the constructor assigns it through this.
     */
    private static Progress selectedRatio;
    private List<Progress> ratios;
    private AspectRatioPreviewView selectedView;
    private OnRatioSelectedListener listener;

    //Using Progress to represent aspect ratio.
    public AspectRatioAdapter() {
        // Panorama mode builds nine entries from (2,1) to (10,1) and defaults to the first; grid
        // mode builds five entries from (3,1) to (3,5) and defaults to index 2, the (3,3) entry.
        if(AppConfig.isPanoramaCrop) {
            this.ratios = Arrays.asList(
                    new Progress(2, 1),
                    new Progress(3, 1),
                    new Progress(4, 1),
                    new Progress(5, 1),
                    new Progress(6, 1),
                    new Progress(7, 1),
                    new Progress(8, 1),
                    new Progress(9, 1),
                    new Progress(10, 1));
            this.selectedRatio = ratios.get(0);
        } else {
            this.ratios = Arrays.asList(
                    new Progress(3, 1),
                    new Progress(3, 2),
                    new Progress(3, 3),
                    new Progress(3, 4),
                    new Progress(3, 5));
            this.selectedRatio = ratios.get(2);
        }
        // One comma-separated string split into eight keys; for example, a ratio whose key comes
        // out as "2:1" is absent and never locked, while "5:1" is present.
        supportedRatios = new ArrayList<>(Arrays.asList("3:4,3:5,5:1,6:1,7:1,8:1,9:1,10:1".split(",")));
    }

    // True when the selected ratio is one of the listed ratios and the user is not premium.
    public static boolean isRatioSupported() {
        // Purchase is checked first, so the lookup never runs for purchasers.
        if(AppConfig.isPurchased) return false;

        // The key joins getProgress() and getMax() with a colon, matching the form of the listed
        // keys.
        return supportedRatios.contains(selectedRatio.getProgress() + ":" + selectedRatio.getMax());
    }

    public static Progress getSelectedRatio() {
        return selectedRatio;
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        final Progress ratio = ratios.get(position);
        holder.preview.setAspectRatio(ratio);

        // This relies on Progress.equals to match the selected ratio after rebinding. A recycled
        // view is cleared, and stops being selectedView, when it shows another ratio.
        boolean isSelected = ratio.equals(selectedRatio);
        holder.preview.setSelected(isSelected);
        if (isSelected) {
            selectedView = holder.preview;
        } else if (selectedView == holder.preview) {
            selectedView = null;
        }
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_aspect_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(Progress aspectRatio);
    }

    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AspectRatioPreviewView preview;

        public RatioViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.aspect_ratio_preview);
            preview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the already highlighted preview only re-stores its ratio; the listener is
            // not called again.
            if (selectedView == preview) {
                selectedRatio = preview.getRatio();
                return;
            }

            // A different preview showing an equal ratio (by Progress.equals) is ignored as well.
            if (preview.getRatio().equals(selectedRatio)) return;

            // Clearing the old highlight before marking the new one keeps at most one preview
            // selected.
            if (selectedView != null) {
                selectedView.setSelected(false);
            }

            preview.setSelected(true);
            selectedRatio = preview.getRatio();
            selectedView = preview;

            // The listener is optional and is told only on a real change of selection.
            if (listener != null) {
                listener.onRatioSelected(selectedRatio);
            }
        }
    }
}
