/*
 * Sorts compositor clip requests into the order their PipItems hold in the list given at
 * construction, after moving every listed item to the current position. sortByOrder sets each
 * item's time from the position info, then sorts the caller's list in place with the comparator
 * and returns that same list.
 */
package app.export;

import app.compositor.ClipDataUtils;
import app.compositor.ClipRequest;
import app.compositor.PositionInfo;

import com.jalralin.instashot.videoengine.PipItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioClipSorter {

    public AudioClipSorter(List<PipItem> audioClips) {
        this.audioClips = audioClips;
    }

    private final List<PipItem> audioClips;

    /**
     * Orders requests by the index of their clip in audioClips; unknown clips get index -1 and
     * sort first. Null requests sort before all others, then requests whose surface has no clip.
     */
    private final Comparator<ClipRequest> comparator = new Comparator<ClipRequest>() {
        @Override
        public int compare(ClipRequest o1, ClipRequest o2) {
            if (o1 == null || o2 == null) {
                return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
            }
            PipItem m1 = ClipDataUtils.getMediaClip(o1.getSurface());
            PipItem m2 = ClipDataUtils.getMediaClip(o2.getSurface());
            if (m1 != null && m2 != null) {
                // With no list, every pair of requests that both have clips compares equal, so the
                // stable sort keeps their input order.
                if (audioClips == null) {
                    return 0;
                }
                int v1 = audioClips.indexOf(m1);
                int v2 = audioClips.indexOf(m2);
                return Integer.compare(v1, v2);
            }
            return m1 == m2 ? 0 : (m1 == null ? -1 : 1);
        }

    };

    public List<ClipRequest> sortByOrder(List<ClipRequest> requests, PositionInfo info) {
        if (audioClips != null) {
            for (PipItem item : audioClips) {
                item.setTime(info.revisePositionUs);
            }
        }
        // The sort is in place and stable, so requests must be a mutable, non-null list; equal
        // requests keep their relative order.
        Collections.sort(requests, comparator);
        return requests;
    }

    public List<PipItem> getAudioClips() {
        return audioClips;
    }
}
