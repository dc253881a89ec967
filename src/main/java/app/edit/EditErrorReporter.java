package app.edit;

import app.analytics2.ToastUtils2;

import com.jalralin.baseutils.ErrorEditInfoException;
import com.jalralin.graphics.entity.TimelineItem;

import java.util.Arrays;
import java.util.List;

public class EditErrorReporter {
    /**
     * Stack frames from these classes or methods suppress reporting.
     */
    private static final List<String> classNamesToSkip = Arrays.asList("MoreOptionHelper", "AudioFollowFrame");
    private static final List<String> methodNamesToSkip = Arrays.asList("resetRowWithColumnAfterCopy",
            "reinsertIntersectList");

    public static void reportIfNotFound(String message, int id) {
        // Only an id of -1 counts as not found; any other id returns at once.
        if (id != -1) {
            return;
        }
        try {
            Throwable t = new ErrorEditInfoException(message);
            // The new exception's stack trace is the caller's, so the skip lists match on who
            // called this method.
            if (isReportable(t)) {
                ToastUtils2.logException(t);
            }
        } catch (Throwable ignore) {
        }
    }

    private static boolean isReportable(Throwable t) {
        for (StackTraceElement element : t.getStackTrace()) {
            if (classNamesToSkip.contains(element.getClassName()) ||
                    methodNamesToSkip.contains(element.getMethodName())) {
                return false;
            }
        }
        return true;
    }

    public static void reportInvalidEdit(String message, TimelineItem timelineItem) {
        // An item counts as valid if its duration is positive or its start lies after its end;
        // only otherwise is it reported.
        boolean valid = timelineItem.getDuration() > 0 || timelineItem.getStartTime() > timelineItem.getEndTime();
        if (!valid) {
            try {
                Throwable t = new ErrorEditInfoException(message);
                ToastUtils2.logException(t);
            } catch (Throwable ignore) {
            }
        }
    }
}
