/*
 * Turns a task name into a task by instantiating the class of that name reflectively through its
 * Context constructor, supplying the context stored at construction.
 */
package com.jalralin.startup;

import android.content.Context;

import strings.StringDecoder;

import app.util.Logger;
import app.util.ReflectionUtils;

public class ReflectTaskFactory implements com.effective.android.anchors.task.TaskCreator {

    private final Context context;
    private final String logTag = StringDecoder.decode("", "");

    public ReflectTaskFactory(Context context) {
        this.context = context;
    }

    @Override
    public com.effective.android.anchors.task.Task createTask(String taskName) {
        Logger.error(logTag, StringDecoder.decode("", "") + taskName);
        try {
            return ReflectionUtils.newInstance(taskName, com.effective.android.anchors.task.Task.class, new Class[]{Context.class}, new Object[]{context});
        } catch (Throwable e) {
            // Errors pass through unchanged; any other failure, such as a class or constructor
            // that cannot be found, becomes an IllegalStateException whose message is the task
            // name.
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new IllegalStateException(taskName, e);
        }
    }
}
