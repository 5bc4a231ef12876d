/*
 * Feeds a RecyclerView with video albums, one row per VideoAlbumModel, each made from item_album
 * with the album name and its video count followed by the videos string. Tapping a row starts
 * VideoActivity with the album's bucket ID and name under "bucketID" and "albumName". The adapter
 * holds the caller's list reference, so new or removed albums show after the caller notifies it.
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
import com.dravelin.screenmirroring.gallery.Activity.VideoActivity;
import com.dravelin.screenmirroring.gallery.Model.VideoAlbumModel;

import java.util.ArrayList;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.MyViewHolder> {
    Context context;
    /**
     * The caller's list, kept by reference and read at bind and count time.
     */
    ArrayList<VideoAlbumModel> album_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView album_file_count;
        TextView album_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.album_name = itemView.findViewById(R.id.album_name);
            this.album_file_count = itemView.findViewById(R.id.album_file_count);
        }
    }

    public VideoAlbumAdapter(Context context, ArrayList<VideoAlbumModel> videoModelArrayList) {
        this.context = context;
        this.album_list = videoModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_album with the other album adapters; the view IDs looked up in MyViewHolder
        // must exist in it.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        holder.album_name.setText(this.album_list.get(pos).getAlbum_name());
        // The count and the videos resource are joined directly, so a separator, if any, must be
        // in the resource.
        holder.album_file_count.setText(this.album_list.get(pos).getVideoCount() + this.context.getString(R.string.videos));
        // pos is captured when the row binds, and the list is looked up at that index when the row
        // is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoAlbumAdapter.this.context, VideoActivity.class);
                // These keys must match what VideoActivity reads from its Intent.
                intent.putExtra("bucketID", VideoAlbumAdapter.this.album_list.get(pos).getBucketID());
                intent.putExtra("albumName", VideoAlbumAdapter.this.album_list.get(pos).getAlbum_name());
                VideoAlbumAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.album_list.size();
    }
}
