/*
 * Adds row clicks to a RecyclerView. A listener added in the constructor gives every row one
 * shared click handler as the row attaches, and that handler reports the row's adapter position to
 * the OnItemClickListener. addTo reuses the instance stored in the view's tag, so repeated calls
 * return the same helper instead of stacking handlers.
 */
package com.dravelin.screenmirroring.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelin.screenmirroring.R;

/**
 * Item clicks for a RecyclerView: every attached row gets a click listener that reports the row's
 * adapter position. The instance is kept in the RecyclerView's tag item_click_support.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * One handler serves all rows. It looks up the position at click time, so a recycled row
     * reports its current item.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before setOnItemClickListener is called, or after it is set to null, are
            // ignored.
            if (onItemClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the adapter is updating, and
                // the listener receives it unchanged.
                onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildViewHolder(v).getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The instance is stored before any row attaches, so addTo finds it on later calls.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Setting the listener on attach covers rows created later and recycled rows. It
                // replaces any click listener the row already had.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
