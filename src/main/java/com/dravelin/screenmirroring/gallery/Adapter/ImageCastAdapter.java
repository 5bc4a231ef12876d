/*
 * Fills the thumbnail strip of the image cast screen, where each cell shows an image loaded by
 * Glide and a selection frame. The frame is visible only on the cell whose position equals
 * ImageCastActivity.currentImagePos, a static field read again on every bind. The adapter
 * therefore keeps no selection of its own: the activity changes the field and then has the strip
 * rebind. A tap calls the shared ImageAdapterItemClick callback with the position.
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
import com.dravelin.screenmirroring.gallery.Activity.ImageCastActivity;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.ImageModel;

import java.util.ArrayList;

/**
 * The thumbnail strip of ImageCastActivity. The item at ImageCastActivity.currentImagePos shows
 * its selection frame; a tap is passed to ImageAdapterItemClick as a position.
 */
public class ImageCastAdapter extends RecyclerView.Adapter<ImageCastAdapter.MyViewHolder> {
    Context context;
    ImageAdapterItemClick imageAdapterItemClick;
    /**
     * This is the activity's list, not a copy; positions here match currentImagePos and the
     * callback's index.
     */
    ArrayList<ImageModel> list_images;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        /**
         * The frame view whose visibility marks the selected cell; it is set on every bind, so
         * recycled cells never keep an old frame.
         */
        View item_selected;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_cast_thumb);
            this.item_selected = itemView.findViewById(R.id.item_selected);
        }
    }

    /**
     * Only the list and the callback are stored; the selection is always taken from
     * ImageCastActivity at bind time.
     */
    public ImageCastAdapter(Context context, ArrayList<ImageModel> list, int currentImagePos, ImageAdapterItemClick imageAdapterItemClick) {
        this.context = context;
        this.list_images = list;
        this.imageAdapterItemClick = imageAdapterItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so RecyclerView attaches the cell
        // and the strip's layout params apply.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_image_cast, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        // Glide replaces any earlier request on this recycled ImageView, so only the current
        // position's thumbnail ends up in the cell.
        Glide.with(this.context).load(this.list_images.get(pos).getImageURL()).into(holder.imageView);
        // Read from the activity's static field on every bind: the activity moves it and then
        // calls notifyDataSetChanged (the constructor's currentImagePos is its starting value).
        holder.item_selected.setVisibility(pos == ImageCastActivity.currentImagePos ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position; the activity decides what selecting it means.
                ImageCastAdapter.this.imageAdapterItemClick.OnImageItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list_images.size();
    }
}
