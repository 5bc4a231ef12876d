/*
 * Shows videos in a RecyclerView, each row inflated from item_video_album with a Glide-loaded
 * thumbnail and a duration label. The duration in milliseconds is turned into clock text by
 * stringForTime. Taps are not handled here: a row only reports its position to the
 * ImageAdapterItemClick callback given to the constructor, and the caller decides what happens.
 * The list is the caller's own reference, read on each bind and count.
 */
package com.dravelin.screenmirroring.gallery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.VideoModel;

import java.util.ArrayList;
import java.util.Locale;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    Context context;
    /**
     * The callback receives only the adapter position, so the receiver must look the video up in
     * the same list to know which one was tapped.
     */
    ImageAdapterItemClick imageAdapterItemClick;
    ArrayList<VideoModel> list_videos;
    /**
     * Overwritten by every onBindViewHolder call, so it only reflects the row bound most recently
     * and carries no per-row state.
     */
    VideoModel videoModel;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tv_duration;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_thumb);
            this.tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public VideoAdapter(Context context, ArrayList<VideoModel> list, ImageAdapterItemClick imageAdapterItemClick) {
        this.context = context;
        this.list_videos = list;
        this.imageAdapterItemClick = imageAdapterItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_video_album, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        this.videoModel = this.list_videos.get(pos);
        // Glide.with(context) ties the load to that context, and into() replaces any earlier
        // request on a recycled ImageView, so a reused row does not keep an old thumbnail.
        Glide.with(this.context).load(this.videoModel.getVideoURL()).into(holder.imageView);
        // The duration is narrowed to int before formatting, so it is read as milliseconds.
        holder.tv_duration.setText(stringForTime((int) this.videoModel.getDuration()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends pos as captured at bind time, not a fresh adapter position.
                VideoAdapter.this.imageAdapterItemClick.OnImageItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list_videos.size();
    }

    /**
     * Converts milliseconds to clock text, dropping any fraction of a second. Example: 3725000 ms
     * is 3725 s, giving hours 3725/3600 = 1, minutes (3725/60)%60 = 62%60 = 2, seconds 3725%60 =
     * 5, printed as 1:02:05; 65000 ms has hours 0 and prints 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 90000000 ms prints as 25:00:00.
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // The default locale decides the digits used, so output may not be ASCII on every
            // device.
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
