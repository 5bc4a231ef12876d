/*
 * Shows an album's ImageModel list as thumbnails in item_image_album cells, loading each image
 * path through Glide. A tap calls the shared ImageAdapterItemClick callback with the cell's
 * position, which the caller maps back into its own list. The list is kept by reference, so
 * changes to it show only after the caller notifies the adapter.
 */
package com.dravelin.screenmirroring.gallery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;

import java.util.ArrayList;

/**
 * Shows an album's images as a grid of thumbnails. A tap is passed to ImageAdapterItemClick as a
 * position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    Context context;
    ImageAdapterItemClick imageAdapterItemClick;
    /**
     * This is the caller's list object, not a copy, and its size is the cell count.
     */
    ArrayList<ImageModel> list_images;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_thumb);
        }
    }

    public ImageAdapter(Context context, ArrayList<ImageModel> list, ImageAdapterItemClick imageAdapterItemClick) {
        this.context = context;
        this.list_images = list;
        this.imageAdapterItemClick = imageAdapterItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the grid's layout params apply and
        // RecyclerView does the attaching.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_image_album, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        // Glide loads the path off the main thread and is tied to this context's lifecycle; a new
        // into() on a recycled ImageView replaces its earlier request, so a stale thumbnail does
        // not land in a reused cell.
        Glide.with(this.context).load(this.list_images.get(pos).getImageURL()).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position from this bind; a recycled cell gets a new listener each time
                // it is bound.
                ImageAdapter.this.imageAdapterItemClick.OnImageItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list_images.size();
    }
}
