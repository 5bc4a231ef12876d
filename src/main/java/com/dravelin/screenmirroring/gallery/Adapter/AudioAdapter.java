/*
 * Binds a list of AudioModel entries to item_audio_album rows, each showing one audio name, and
 * turns a tap into a call on the shared ImageAdapterItemClick callback with the row's position.
 * The list is kept by reference, so the row count always follows the caller's list, and the caller
 * must call a notify method after changing it. The callback type is the same one the image
 * adapters use, so one handler can serve every album screen.
 */
package com.dravelin.screenmirroring.gallery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.gallery.ImageAdapterItemClick;
import com.dravelin.screenmirroring.gallery.Model.AudioModel;

import java.util.ArrayList;

/**
 * Lists an album's audio files by file name. A tap is passed to ImageAdapterItemClick as a
 * position.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {
    Context context;
    ImageAdapterItemClick imageAdapterItemClick;
    /**
     * This is the caller's own list object, not a copy; its size is the item count, and positions
     * index into it.
     */
    ArrayList<AudioModel> list_audios;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_audio_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.tv_audio_title = itemView.findViewById(R.id.tv_audio_title);
        }
    }

    public AudioAdapter(Context context, ArrayList<AudioModel> list, ImageAdapterItemClick imageAdapterItemClick) {
        this.context = context;
        this.list_audios = list;
        this.imageAdapterItemClick = imageAdapterItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView and lets the RecyclerView attach the row itself.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_audio_album, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        // If getAudioName returns null, setText shows an empty row.
        holder.tv_audio_title.setText(this.list_audios.get(pos).getAudioName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position the row was bound to; every rebind of a recycled row
                // installs a fresh listener with its new position.
                AudioAdapter.this.imageAdapterItemClick.OnImageItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list_audios.size();
    }
}
