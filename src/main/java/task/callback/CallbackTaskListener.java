/*
 * Implements TaskListener by forwarding each of the four task events to an optional Kotlin
 * function callback that receives the task.
 */
package task.callback;

import com.effective.android.anchors.task.Task;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class CallbackTaskListener implements TaskListener {

    /**
     * Each callback field starts as null, and a null field makes its event a no-op.
     */
    private Function1<? super Task, Unit> failCallback;
    private Function1<? super Task, Unit> startCallback;
    private Function1<? super Task, Unit> successCallback;
    private Function1<? super Task, Unit> cancelCallback;

    @Override
    public void onTaskStart(Task task) {
        if (this.startCallback != null) {
            // The returned Unit is discarded.
            this.startCallback.invoke(task);
        }
    }

    @Override
    public void onTaskSuccess(Task task) {
        if (this.successCallback != null) {
            this.successCallback.invoke(task);
        }
    }

    @Override
    public void onTaskFail(Task task) {
        if (this.failCallback != null) {
            this.failCallback.invoke(task);
        }
    }

    @Override
    public void onTaskCancel(Task task) {
        if (this.cancelCallback != null) {
            this.cancelCallback.invoke(task);
        }
    }
}
