/*
 * Declares four callbacks for a task's start, success, failure and cancellation.
 */
package task.callback;

import com.effective.android.anchors.task.Task;

public interface TaskListener {

    void onTaskStart(Task task);

    void onTaskSuccess(Task task);

    void onTaskFail(Task task);

    void onTaskCancel(Task task);
}
