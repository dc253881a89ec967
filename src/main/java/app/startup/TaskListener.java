package app.startup;

public interface TaskListener {
    void onTaskStart(com.effective.android.anchors.task.b_2 task);
    void onTaskEnd(com.effective.android.anchors.task.b_2 task);
    void onTaskFail(com.effective.android.anchors.task.b_2 task);
    void onTaskCancel(com.effective.android.anchors.task.b_2 task);
}
