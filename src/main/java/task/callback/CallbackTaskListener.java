package task.callback;

import com.effective.android.anchors.task.Task;

import core.EmptyResult;

import functions.UnaryFunction;

/**
 * Each callback is optional; a null callback makes its event a no-op.
 */
public final class CallbackTaskListener implements TaskListener {

    private UnaryFunction<? super Task, EmptyResult> startCallback;
    private UnaryFunction<? super Task, EmptyResult> successCallback;
    private UnaryFunction<? super Task, EmptyResult> failCallback;
    private UnaryFunction<? super Task, EmptyResult> cancelCallback;

    @Override
    public void onTaskStart(Task task) {
        if (this.successCallback != null) {
            this.successCallback.invoke(task);
        }
    }

    @Override
    public void onTaskSuccess(Task task) {
        if (this.failCallback != null) {
            this.failCallback.invoke(task);
        }
    }

    @Override
    public void onTaskFail(Task task) {
        if (this.startCallback != null) {
            this.startCallback.invoke(task);
        }
    }

    @Override
    public void onTaskCancel(Task task) {
        if (this.cancelCallback != null) {
            this.cancelCallback.invoke(task);
        }
    }
}
