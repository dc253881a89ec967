/*
 * Sorts per-frame render parameters in place so clips are drawn in the order of the given PipItem
 * list, after moving every listed item to the frame's end time. The returned list is the same
 * object that was passed in.
 */
package app.audio;

import com.jalralin.instashot.videoengine.PipItem;
import render.ClipRenderParams;
import render.FrameTimeInfo;
import render.SurfaceHolderUtils;
import strings.StringDecoder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClipOrderSorter {
    private static final String TAG = StringDecoder.decode("", "");
    private final List<PipItem> order;
    private final Comparator<ClipRenderParams> comparator = new Comparator<ClipRenderParams>() {
        @Override
        public int compare(ClipRenderParams left, ClipRenderParams right) {
            // Null parameters sort before non-null ones, and parameters whose holder yields no
            // media clip also sort first.
            if (left == null || right == null) return left == right ? 0 : (left == null ? -1 : 1);

            PipItem leftClip = SurfaceHolderUtils.getMediaClip(left.getSurfaceHolder());
            PipItem rightClip = SurfaceHolderUtils.getMediaClip(right.getSurfaceHolder());

            if (leftClip == null || rightClip == null) return leftClip == rightClip ? 0 : (leftClip == null ? -1 : 1);

            // With no order list every pair compares equal, and since Collections.sort is stable
            // the existing order is kept.
            if (order == null) return 0;

            // indexOf gives -1 for clips not in the list, so those come before listed clips; each
            // comparison does a linear search.
            return Integer.compare(order.indexOf(leftClip), order.indexOf(rightClip));
        }
    };


    public ClipOrderSorter(List<PipItem> order) {
        this.order = order;
    }

    public List<ClipRenderParams> sortClips(List<ClipRenderParams> clips, FrameTimeInfo frameTime) {
        if (order != null) {
            for (PipItem clip : order) {
                clip.setTime(frameTime.end);
            }
        }
        Collections.sort(clips, comparator);
        return clips;
    }

    public List<PipItem> getOrder() {
        return order;
    }

}
