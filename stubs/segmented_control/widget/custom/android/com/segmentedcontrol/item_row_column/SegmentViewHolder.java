// Small working replacement for the segmented-control library (the library is served by no registry here).
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

public class SegmentViewHolder<D> {
    private final int absolutePosition;
    private final D segmentData;

    public SegmentViewHolder(int absolutePosition, D segmentData) {
        this.absolutePosition = absolutePosition;
        this.segmentData = segmentData;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public D getSegmentData() {
        return segmentData;
    }
}
