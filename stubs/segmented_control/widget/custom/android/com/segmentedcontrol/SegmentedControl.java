// Small working replacement for the segmented-control library (the library is served by no registry here):
// rows of columnCount clickable text segments; a tap or setSelectedSegment selects one and tells the listeners.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {

    private final List<String> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener<String>> listeners = new ArrayList<>();
    private int columnCount = 1;
    private int selected = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        // attrs go only to LinearLayout; the library's own XML attributes, such as its segments
        // and column count, are not read here.
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void removeAllSegments() {
        segments.clear();
        notifyConfigIsChanged();
    }

    public void addSegments(String[] data) {
        segments.addAll(Arrays.asList(data));
    }

    public void notifyConfigIsChanged() {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < segments.size(); i++) {
            if (i % columnCount == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            TextView segment = new TextView(getContext());
            segment.setText(segments.get(i));
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(8, 24, 8, 24);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedSegment(position);
                }
            });
            row.addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        paint();
    }

    public void setSelectedSegment(int position) {
        // The position is kept even before the segments exist, so a later list shows it selected.
        boolean reselected = position == selected;
        selected = position;
        paint();
        for (int i = 0; position < segments.size() && i < listeners.size(); i++) {
            listeners.get(i).onSegmentSelected(new SegmentViewHolder<>(position, segments.get(position)), true, reselected);
        }
    }

    public int getLastSelectedAbsolutePosition() {
        return selected;
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<String> listener) {
        listeners.add(listener);
    }

    private TextView getSegmentView(int position) {
        return (TextView) ((LinearLayout) getChildAt(position / columnCount)).getChildAt(position % columnCount);
    }

    private void paint() {
        for (int i = 0; i < segments.size(); i++) {
            TextView view = getSegmentView(i);
            view.setBackgroundColor(i == selected ? Color.parseColor("#3F51B5") : Color.parseColor("#E0E0E0"));
            view.setTextColor(i == selected ? Color.WHITE : Color.BLACK);
        }
    }
}
