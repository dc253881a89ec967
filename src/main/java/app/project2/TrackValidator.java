/*
 * Checks clip lists for layout errors without changing them. checkTracks groups items by layer
 * into new lists sorted by start, skipping null and graphic items. It tests each group for three
 * faults: track indices that are unset or not strictly increasing, clips reaching more than one
 * unit into the next, and negative durations. Each failing group is logged. If any check fails,
 * the full layout is logged and one LogException subclass per failure kind goes to CrashReporter.
 * A combined message is then shown as a toast on the main thread two seconds later, unless the
 * version name is the default one.
 */
package app.project2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.LogException;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.TexturedGraphicItem;
import com.jalralin.graphics.entity.ClipItem;

import app.util.AppLog;

import app.util2.AppToast;
import app.util2.AppUtils;

import app.report.CrashReporter;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TrackValidator {

    private final String logTag =
            StringDecoder.decode(
                    "",
                    "");
    /**
     * Bound to the main looper, so the delayed toast runs on the UI thread whichever thread calls
     * checkTracks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Orders by ascending timeline start. Collections.sort is stable, so equal starts keep their
     * input order.
     */
    private final Comparator<ClipItem> timeComparator = new Comparator<ClipItem>() {
        @Override
        public int compare(ClipItem a, ClipItem b) {
            return Long.compare(a.getTimelineStart(), b.getTimelineStart());
        }
    };

    /**
     * Builds new per-layer lists, so sorting them leaves the caller's list untouched. Items that
     * isSupportedItem excludes never enter a group.
     */
    private Map<Integer, List<ClipItem>> groupByTrack(List<? extends ClipItem> items) {
        Map<Integer, List<ClipItem>> grouped = new androidx.collection.ArrayMap<>();
        for (ClipItem item : items) {
            if (isSupportedItem(item)) {
                continue;
            }
            List<ClipItem> group = grouped.get(item.getLayerIndex());
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(item.getLayerIndex(), group);
            }
            group.add(item);
        }
        for (List<ClipItem> group : grouped.values()) {
            Collections.sort(group, this.timeComparator);
        }
        return grouped;
    }

    /**
     * Writes one line per item with its layer, track, start, end and duration, joined by fixed
     * separators.
     */
    private StringBuffer describeEntries(List<ClipItem> items) {
        StringBuffer sb = new StringBuffer();
        for (ClipItem item : items) {
            sb.append(item.getLayerIndex());
            sb.append(
                    StringDecoder.decode(
                            "",
                            ""));
            sb.append(item.getTrackIndex());
            sb.append(
                    StringDecoder.decode(
                            "",
                            ""));
            sb.append(item.getTimelineStart());
            sb.append(
                    StringDecoder.decode(
                            "",
                            ""));
            sb.append(item.getTimelineEnd());
            sb.append(
                    StringDecoder.decode(
                            "",
                            ""));
            sb.append(item.getDuration());
            sb.append("\n");
        }
        return sb;
    }

    private StringBuffer describeAll(Map<Integer, List<ClipItem>> grouped) {
        StringBuffer sb = new StringBuffer();
        for (List<ClipItem> group : grouped.values()) {
            sb.append(describeEntries(group));
        }
        return sb;
    }

    /**
     * Returns null outside the list, which lets the pair loops below treat the last item as having
     * no successor.
     */
    private ClipItem itemAt(List<ClipItem> items, int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Compares duration, not end time. checkTracks passes 0, so this flags any item with a
     * negative duration.
     */
    private boolean hasItemEndingBefore(List<ClipItem> items, long end) {
        for (ClipItem item : items) {
            if (!isSupportedItem(item) && item.getDuration() < end) {
                return true;
            }
        }
        return false;
    }

    // Flags unset layer/track indices and track indices that do not increase along the timeline.
    private boolean hasOrderError(List<ClipItem> items) {
        // Example: tracks 0, 1, 1 in start order fail at the second item. The last item is only
        // checked for -1 indices, because its next is null.
        for (int i = 0; i < items.size(); ) {
            ClipItem current = itemAt(items, i);
            i++;
            ClipItem next = itemAt(items, i);
            if (!isSupportedItem(current)
                    && (current.getLayerIndex() == -1 || current.getTrackIndex() == -1
                            || (next != null && current.getTrackIndex() >= next.getTrackIndex()))) {
                return true;
            }
        }
        return false;
    }

    // Flags an item whose end lies more than one unit past the start of the following item.
    private boolean hasGap(List<ClipItem> items) {
        // Example: an end of 1002 followed by a start of 1000 is flagged (1002 > 1001), while an
        // end of 1001 is tolerated. This is an overlap test.
        for (int i = 0; i < items.size(); ) {
            ClipItem current = itemAt(items, i);
            i++;
            ClipItem next = itemAt(items, i);
            if (!isSupportedItem(current)
                    && next != null
                    && current.getTimelineEnd() > next.getTimelineStart() + 1) {
                return true;
            }
        }
        return false;
    }

    // Null items and these graphic item types are left out of the checks.
    private boolean isSupportedItem(ClipItem item) {
        if (item == null) {
            return true;
        }
        // The graphic item types are TimelineItems, not ClipItems: tested through Object.
        Object entry = item;
        return (entry instanceof ImageItem3)
                || (entry instanceof ItemGroup)
                || (entry instanceof TexturedGraphicItem);
    }

    private static void showToast(Context context, String msg) {
        AppToast.showTextDuration(context, msg, 3000);
    }

    /**
     * Shows no toast when AppUtils.isDefaultVersionName holds. Otherwise the toast appears after a
     * 2000 ms delay and stays for 3000 ms.
     */
    private void showToastWhenHidden(final Context context, final String msg) {
        if (AppUtils.isDefaultVersionName(context)) {
            return;
        }
        this.mainHandler.postDelayed(
                new Runnable() {

                    public void run() {
                        TrackValidator.showToast(context, msg);
                    }
                },
                2000);
    }

    /**
     * Flags accumulate across all groups, so one bad group is enough to trigger reporting. Each
     * failing check also logs that group on its own.
     */
    public void checkTracks(Context context, List<? extends ClipItem> items, long duration) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Map<Integer, List<ClipItem>> grouped = groupByTrack(items);
        boolean invalidOrder = false;
        boolean invalidTime = false;
        boolean invalidGap = false;

        for (List<ClipItem> group : grouped.values()) {
            if (hasOrderError(group)) {
                AppLog.error(this.logTag,
                        StringDecoder.decode("", "") + describeEntries(group));
                invalidOrder = true;
            }
            if (hasGap(group)) {
                AppLog.error(this.logTag,
                        StringDecoder.decode("", "") + describeEntries(group));
                invalidGap = true;
            }
            if (hasItemEndingBefore(group, 0L)) {
                AppLog.error(this.logTag,
                        StringDecoder.decode("", "")
                                + describeEntries(group));
                invalidTime = true;
            }
        }

        StringBuilder toast = new StringBuilder();
        // The full dump and the TrackReport are sent once per call, however many groups failed.
        if (invalidOrder || invalidTime || invalidGap) {
            AppLog.error(this.logTag,
                    StringDecoder.decode("", "")
                            + describeAll(grouped));
            CrashReporter.report(
                    new TrackReport(
                            StringDecoder.decode("", "")));
        }
        // Message parts and reports follow a fixed order: order errors, then gaps, then times.
        if (invalidOrder) {
            toast.append(
                    StringDecoder.decode(
                            "",
                            ""));
            toast.append(StringDecoder.decode("", ""));
            CrashReporter.report(new OrderIssue(
                    StringDecoder.decode(
                            "",
                            "")));
        }
        if (invalidGap) {
            toast.append(
                    StringDecoder.decode(
                            "",
                            ""));
            toast.append(StringDecoder.decode("", ""));
            CrashReporter.report(new GapIssue(
                    StringDecoder.decode("", "")));
        }
        if (invalidTime) {
            toast.append(
                    StringDecoder.decode(
                            "",
                            ""));
            CrashReporter.report(
                    new TimeIssue(
                            StringDecoder.decode("", "")));
        }
        if (toast.length() > 0) {
            showToastWhenHidden(context, toast.toString());
        }
    }

    /**
     * Separate LogException subclasses let crash reports tell the four kinds of report apart by
     * type.
     */
    private static final class TimeIssue extends LogException {
        TimeIssue(String message) {
            super(message);
        }
    }

    private static final class GapIssue extends LogException {
        GapIssue(String message) {
            super(message);
        }
    }

    private static final class OrderIssue extends LogException {
        OrderIssue(String message) {
            super(message);
        }
    }

    private static final class TrackReport extends LogException {
        TrackReport(String message) {
            super(message);
        }
    }
}
