package event;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

/**
 * Event: the filter screen's state: the event type, the selected clip and its filter, the open
 * tab, the seek position and the count of filter items.
 */
public class FilterState {
    public int type;
    public int selectedIndex;
    public ImageAdjustment filterProperty;
    public int mode;
    public long position;
    public int value;
}
