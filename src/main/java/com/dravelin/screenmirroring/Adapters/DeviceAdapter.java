/*
 * Binds a list of DeviceModel entries to rows inflated from connect_item, putting each entry's
 * name and series into the row's two text views. The adapter reads the caller's list directly, so
 * the caller must notify the adapter after changing that list.
 */
package com.dravelin.screenmirroring.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelin.screenmirroring.R;
import com.dravelin.screenmirroring.gallery.Model.DeviceModel;

import java.util.ArrayList;

/**
 * One row per TV found: its name and series.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
    /**
     * This is the caller's own list reference, and its current size is the row count.
     */
    private final ArrayList<DeviceModel> devices;
    private final Context context;

    public DeviceAdapter(ArrayList<DeviceModel> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.connect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        holder.name.setText(devices.get(position).name);
        holder.series.setText(devices.get(position).series);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView series;

        /**
         * The two text views are found once per holder, so binding a recycled row needs no further
         * lookups.
         */
        DeviceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            series = itemView.findViewById(R.id.tv_series);
        }
    }
}
