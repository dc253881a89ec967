package task.callback;

import com.effective.android.anchors.task.b_2;

/**
 * Receives lifecycle events for a task, one method per event.
 */
public interface TaskListener {

    void onTaskStart(b_2 task);

    void onTaskSuccess(b_2 task);

    void onTaskFail(b_2 task);

    void onTaskCancel(b_2 task);
}
