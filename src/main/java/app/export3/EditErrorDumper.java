/*
 * Checks timeline items for layout errors and reports what it finds. Items are grouped by row,
 * skipping null, watermark, grid container and image items, and each row is sorted by source
 * start. Each row is then tested for invalid or non-increasing columns, overlaps and negative
 * durations. Any finding logs the offending row and a full dump and reports LogException
 * subclasses through ToastUtils2. In non-release builds it also shows a toast two seconds later on
 * the main thread.
 */
package app.export3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.analytics2.ToastUtils2;
import app.util.Logger;
import app.util3.AppUtils;
import app.util3.ToastHelper;

import com.jalralin.baseutils.LogException;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.BaseImageItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import androidx.collection.ArrayMap;

/**
 * 编辑错误检测
 */
public class EditErrorDumper {
    private final String TAG = "DumpErrorEditInfo";
    /**
     * Bound to the main looper, so the delayed toast runs on the UI thread whichever thread calls
     * dumpErrors.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Orders by source start only; items with equal starts keep their relative order because
     * Collections.sort is stable.
     */
    private final Comparator<TimelineItem> startTimeComparator = new Comparator<TimelineItem>() {
        @Override
        public int compare(TimelineItem o1, TimelineItem o2) {
            return Long.compare(o1.getSourceStart(), o2.getSourceStart());
        }
    };

    /**
     * Returns a map of row to that row's items, sorted by source start; the checks below rely on
     * this order when they compare neighbours.
     */
    private Map<Integer, List<TimelineItem>> groupByTrack(List<? extends TimelineItem> tls) {
        Map<Integer, List<TimelineItem>> sps = new ArrayMap<>();
        for (TimelineItem item : tls) {
            if (isUnsupportedItem(item)) {
                continue;
            }
            List<TimelineItem> list = sps.get(item.getRow());
            if (list == null) {
                list = new ArrayList<>();
                sps.put(item.getRow(), list);
            }
            list.add(item);
        }

        for (List<TimelineItem> list : sps.values()) {
            Collections.sort(list, startTimeComparator);
        }

        return sps;
    }

    /**
     * Renders one line per item as row x column followed by source start, source end and duration.
     */
    private StringBuffer toDebugString(List<TimelineItem> baseItems) {
        StringBuffer builder = new StringBuffer();
        for (TimelineItem baseItem : baseItems) {
            builder.append(baseItem.getRow());
            builder.append("x");
            builder.append(baseItem.getColumn());
            builder.append(", startTime: ").append(baseItem.getSourceStart());
            builder.append(", endTime: ").append(baseItem.getSourceEnd());
            builder.append(", duration: ").append(baseItem.getDuration());
            builder.append("\n");
        }
        return builder;
    }

    /**
     * Concatenates the per-row dumps in map iteration order, so rows are not guaranteed to appear
     * in ascending order.
     */
    private StringBuffer mapToDebugString(
            Map<Integer, List<TimelineItem>> map) {
        StringBuffer buffer = new StringBuffer();
        for (List<TimelineItem> items : map.values()) {
            buffer.append(toDebugString(items));
        }
        return buffer;
    }

    /**
     * Returns null outside the list's bounds, so the last item's neighbour is null and the
     * pairwise checks stop there.
     */
    private TimelineItem getItemAt(List<TimelineItem> baseItems, int index) {
        if (index >= 0 && index < baseItems.size()) {
            return baseItems.get(index);
        }
        return null;
    }

    /**
     * Reports true as soon as one checked item is shorter than minDuration; dumpErrors passes 0,
     * so only negative durations count.
     */
    private boolean hasShortItem(List<TimelineItem> baseItems, long minDuration) {
        for (TimelineItem item : baseItems) {
            if (isUnsupportedItem(item)) {
                continue;
            }
            if (item.getDuration() < minDuration) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flags a row or column of -1, or a column not strictly below that of the next item in start
     * order. Example: columns 0, 2, 2 fail at the second item.
     */
    private boolean hasRowOrColumnError(List<TimelineItem> baseItems) {
        for (int index = 0; index < baseItems.size(); index++) {
            TimelineItem item = getItemAt(baseItems, index);
            TimelineItem nextItem = getItemAt(baseItems, index + 1);
            if (isUnsupportedItem(item)) {
                continue;
            }
            if (item.getRow() == -1 || item.getColumn() == -1) {
                return true;
            }
            if (nextItem != null && item.getColumn() >= nextItem.getColumn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allows one unit of overlap: an end of 1001 against a next start of 1000 passes, while 1002
     * fails.
     */
    private boolean hasOverlap(List<TimelineItem> baseItems) {
        for (int index = 0; index < baseItems.size(); index++) {
            TimelineItem item = getItemAt(baseItems, index);
            TimelineItem nextItem = getItemAt(baseItems, index + 1);
            if (isUnsupportedItem(item)) {
                continue;
            }
            if (nextItem != null && item.getSourceEnd() > nextItem.getSourceStart() + 1) {
                return true;
            }
        }
        return false;
    }

    // 空项以及水印、网格容器、图片项不参与检测
    private boolean isUnsupportedItem(TimelineItem item) {
        return item == null || item instanceof WatermarkItem
                || item instanceof GridContainerItem
                || item instanceof BaseImageItem;
    }

    /**
     * Shows the message for 3000 ms.
     */
    private static void showToast(Context context, String msg) {
        ToastHelper.showTextDuration(context, msg, 3000);
    }

    /**
     * Does nothing in release builds; otherwise the toast is posted after a 2000 ms delay.
     */
    private void showToastDelayed(Context context, String msg) {
        if (!AppUtils.isReleaseBuild(context)) {
            mainHandler.postDelayed(() -> showToast(context, msg), 2000);
        }
    }

    /**
     * Returns silently for null or empty input; the minDuration argument is not passed on to
     * hasShortItem.
     */
    public void dumpErrors(Context context, List<? extends TimelineItem> tls, long minDuration) {
        if (tls == null || tls.isEmpty()) {
            return;
        }
        Map<Integer, List<TimelineItem>> sps = groupByTrack(tls);
        boolean isRowColumnError = false;
        boolean isDurationError = false;
        boolean isOverlap = false;
        // Every row is checked for every kind, so one row can set several flags and each flag logs
        // that row separately.
        for (List<TimelineItem> list : sps.values()) {
            if (hasRowOrColumnError(list)) {
                Logger.error(TAG, "ErrorRowOrColumn: " + toDebugString(list));
                isRowColumnError = true;
            }
            if (hasOverlap(list)) {
                Logger.error(TAG, "OverlapItem: " + toDebugString(list));
                isOverlap = true;
            }
            if (hasShortItem(list, 0)) {
                Logger.error(TAG, "ErrorDuration: " + toDebugString(list));
                isDurationError = true;
            }
        }

        StringBuilder errorMsg = new StringBuilder();

        // A single combined dump and general exception are logged whenever at least one kind of
        // error was found.
        if (isRowColumnError || isDurationError || isOverlap) {
            Logger.error(TAG, "Dump:  \n" + mapToDebugString(sps));
            ToastUtils2.logException(new EditErrorException("Error edit exception"));
        }

        // Each error kind adds its own text to the toast and reports its own exception type, so
        // the kinds can be told apart in the reports.
        if (isRowColumnError) {
            errorMsg.append("row or column error");
            errorMsg.append(", ");
            ToastUtils2.logException(new RowColumnErrorException("Error row or column exception"));
        }
        if (isOverlap) {
            errorMsg.append("overlap item");
            errorMsg.append(", ");
            ToastUtils2.logException(new OverlapErrorException("Error overlap exception"));
        }
        if (isDurationError) {
            errorMsg.append("duration error");
            ToastUtils2.logException(new DurationErrorException("Error duration exception"));
        }

        // The toast is only scheduled when some error was appended.
        if (errorMsg.length() > 0) {
            showToastDelayed(context, errorMsg.toString());
        }
    }

    /**
     * The private LogException subclasses only carry a distinct type and message for the report.
     */
    private static final class EditErrorException extends LogException {
        EditErrorException(String message) {
            super(message);
        }

    }

    private static final class RowColumnErrorException extends LogException {
        RowColumnErrorException(String message) {
            super(message);
        }

    }

    private static final class OverlapErrorException extends LogException {
        OverlapErrorException(String message) {
            super(message);
        }

    }

    private static final class DurationErrorException extends LogException {
        DurationErrorException(String message) {
            super(message);
        }
    }
}
