package task.callback;

import com.effective.android.anchors.task.b_2;

import core.EmptyResult;

import functions.UnaryFunction;

/**
 * Each callback is optional; a null callback makes its event a no-op.
 */
public final class CallbackTaskListener implements TaskListener {

    private UnaryFunction<? super b_2, EmptyResult> startCallback;
    private UnaryFunction<? super b_2, EmptyResult> successCallback;
    private UnaryFunction<? super b_2, EmptyResult> failCallback;
    private UnaryFunction<? super b_2, EmptyResult> cancelCallback;

    @Override
    public void onTaskStart(b_2 task) {
        if (this.successCallback != null) {
            this.successCallback.invoke(task);
        }
    }

    @Override
    public void onTaskSuccess(b_2 task) {
        if (this.failCallback != null) {
            this.failCallback.invoke(task);
        }
    }

    @Override
    public void onTaskFail(b_2 task) {
        if (this.startCallback != null) {
            this.startCallback.invoke(task);
        }
    }

    @Override
    public void onTaskCancel(b_2 task) {
        if (this.cancelCallback != null) {
            this.cancelCallback.invoke(task);
        }
    }
}
