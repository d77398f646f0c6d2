/*
 * Shows images from the app's assets folder, given as relative asset paths, each in a square half
 * the screen width wide. Every bind decodes its asset directly, with no caching.
 */
package com.bravador.forinstagram.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravador.forinstagram.R;
import com.bravador.forinstagram.ui.CropGalleryActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.AssetViewHolder> {

    private ArrayList<String> assetPaths;

    private Context context;

    public GalleryAdapter2(CropGalleryActivity context, ArrayList<String> assetPaths) {
        this.assetPaths = assetPaths;
        this.context = context;
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_image, parent, false);
        return new AssetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return assetPaths.size();
    }

    @Override
    public void onBindViewHolder(final AssetViewHolder holder, int position) {

        AssetManager assetManager = context.getAssets();
        // The whole asset is opened and decoded on the thread that binds, and try-with-resources
        // closes the stream even when decoding fails; scrolling back decodes it again.
        try (InputStream in = assetManager.open(assetPaths.get(position))) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            holder.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // On failure the image view keeps whatever a recycled holder last showed.
            e.printStackTrace();
            Log.e("EXCEPTION LOAD IMAGE: ", "" + e);
        }
    }

    class AssetViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;

        public AssetViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivRv);

            // Sized once per holder from screen width: 1080 px gives a 540 by 540 square with 25
            // px above and below; these margins are pixels, not dp.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(width/2, width/2);
            layoutParams.setMargins(0,25,0,25);
            imageView.setLayoutParams(layoutParams);
        }
    }
}
