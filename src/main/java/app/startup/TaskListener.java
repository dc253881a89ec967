/*
 * Callbacks for the start, end, failure and cancellation of a task from the anchors startup
 * library.
 */
package app.startup;

public interface TaskListener {
    void onTaskStart(com.effective.android.anchors.task.Task task);
    void onTaskEnd(com.effective.android.anchors.task.Task task);
    void onTaskFail(com.effective.android.anchors.task.Task task);
    void onTaskCancel(com.effective.android.anchors.task.Task task);
}
