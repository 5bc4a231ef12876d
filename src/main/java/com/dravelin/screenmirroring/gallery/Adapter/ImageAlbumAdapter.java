/*
 * Feeds a RecyclerView with image albums, one row per ImageAlbumModel, built from the shared
 * item_album layout and showing the album name and its image count followed by the photos string.
 * A tap on a row opens ImageActivity for that album, sending its bucket ID and name under the keys
 * "bucketID" and "albumName". Rows are read from the caller's own list each time they bind, so
 * edits to that list appear after the caller notifies the adapter.
 */
package com.dravelin.screenmirroring.gallery.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.gallery.Activity.ImageActivity;
import com.dravelin.screenmirroring.gallery.Model.ImageAlbumModel;

import java.util.ArrayList;

public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.MyViewHolder> {
    Context context;
    /**
     * Not copied; the adapter reads the caller's list at bind and count time.
     */
    ArrayList<ImageAlbumModel> album_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView album_file_count;
        TextView album_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.album_name = itemView.findViewById(R.id.album_name);
            this.album_file_count = itemView.findViewById(R.id.album_file_count);
        }
    }

    public ImageAlbumAdapter(Context context, ArrayList<ImageAlbumModel> albumModelArrayList) {
        this.context = context;
        this.album_list = albumModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is used by the audio and video album adapters, so its IDs must stay
        // album_name and album_file_count.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        holder.album_name.setText(this.album_list.get(pos).getAlbum_name());
        // The count string is prefixed directly onto the resource text; any spacing has to come
        // from the resource.
        holder.album_file_count.setText(this.album_list.get(pos).getImageCount() + this.context.getString(R.string.photos));
        // pos is fixed when the row binds; the click looks up the list again at that index when
        // tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageAlbumAdapter.this.context, ImageActivity.class);
                // These extra keys are the contract with ImageActivity and must match what it
                // reads.
                intent.putExtra("bucketID", ImageAlbumAdapter.this.album_list.get(pos).getBucketID());
                intent.putExtra("albumName", ImageAlbumAdapter.this.album_list.get(pos).getAlbum_name());
                ImageAlbumAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.album_list.size();
    }
}
