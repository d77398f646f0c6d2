/*
 * Shows cut image slices as numbered tiles in a RecyclerView. A tile whose number maps to a
 * non-empty saved path is shared to the Instagram app, or opens its store listing if the app is
 * missing; any other tile hands its bitmap and number to the listener to be saved. The adapter
 * keeps the caller's lists and map rather than copies, so a tile changes from save mode to share
 * mode once the caller records its path and the tile is bound again. The number badge is drawn
 * semi-transparent for saved tiles.
 */
package com.bravador.forinstagram.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.bravador.forinstagram.R;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PhotoViewHolder> {

    /**
     * bitmaps and photoNumbers are parallel by position, and savedPaths is keyed by photo number.
     */
    ArrayList<Bitmap> bitmaps;
    private ArrayList<Integer> photoNumbers;
    /**
     * Looked up by the value in photoNumbers, not by position; e.g. a tile at position 0 showing
     * number 3 counts as saved when key 3 holds a non-empty path.
     */
    private Map<Integer, String> savedPaths;
    private OnSliceActionListener listener;
    private Context context;

    public GalleryAdapter(Activity context, ArrayList<Bitmap> bitmaps, ArrayList<Integer> photoNumbers, Map<Integer, String> savedPaths) {
        this.bitmaps = bitmaps;
        this.photoNumbers = photoNumbers;
        this.context = context;
        this.savedPaths = savedPaths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new PhotoViewHolder(view);
    }

    private Bitmap getBitmap(int position) {
        return bitmaps.get(position);
    }

    public void setOnSliceActionListener(OnSliceActionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {

        // Both views are made visible on every bind because holders are recycled.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.numberView.setVisibility(View.VISIBLE);

        holder.numberView.setText(photoNumbers.get(position) + "");

        // Recomputed on each bind so a recycled holder does not keep the previous tile's saved
        // look.
        if(savedPaths.containsKey(photoNumbers.get(position))) {
            holder.numberView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_shape_semi_transparent, context.getTheme()));
        } else {
            holder.numberView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rounded_shape, context.getTheme()));
        }

        // holder.bitmap records the bound bitmap, while the click handler reads from bitmaps by
        // the captured position.
        holder.bitmap = getBitmap(position);
        holder.imageView.setImageBitmap(holder.bitmap);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All four checks must pass to share; a null or empty map, a missing key or an
                    // empty path all fall through to saving.
                    if (savedPaths != null && savedPaths.size() > 0 && savedPaths.containsKey(photoNumbers.get(position)) && !savedPaths.get(photoNumbers.get(position)).isEmpty()) {
                        // The app counts as installed when the package manager returns a launch
                        // intent for its package.
                        boolean appInstalled = (context.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null);
                        if (appInstalled) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.instagram.android");
                            try {
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
                                String fileTimeStamp = dateFormatter.format(new Date());
                                // The saved file is copied into MediaStore under a timestamp title
                                // (day, month, year, underscore, time), and the returned content
                                // URI is attached as the stream; the number comes from the badge
                                // text parsed back to an int.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), savedPaths.get(Integer.parseInt(holder.numberView.getText().toString())), fileTimeStamp, "Share happy !")));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            shareIntent.setType("image/jpeg");
                            context.startActivity(shareIntent);
                        } else {
                            // Without the app, its store listing is opened instead, and nothing is
                            // saved or shared.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                            context.startActivity(intent);
                        }
                    } else {
                        // The adapter does not update savedPaths itself; the listener's side must
                        // record the path and rebind for this tile to switch to sharing.
                        listener.saveSliceInBackground(bitmaps.get(position), Integer.parseInt(holder.numberView.getText().toString()));
                    }
                } catch (Exception e) {
                    // Any exception in the click, such as a badge that does not parse as an int,
                    // is printed and swallowed instead of escaping the handler.
                    e.printStackTrace();
                }
            }
        });
    }

    public interface OnSliceActionListener {
        void saveSliceInBackground(Bitmap bitmap, int photoNumber);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private AppCompatTextView numberView;
        private Bitmap bitmap;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            numberView = itemView.findViewById(R.id.photoNumber);
        }
    }
}
