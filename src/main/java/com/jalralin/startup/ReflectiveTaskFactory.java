/*
 * Turns task ids from the startup graph into Task objects: each id is treated as a class name
 * whose constructor takes a single Context, and ReflectionUtils calls that constructor with the
 * stored context.
 */
package com.jalralin.startup;

import android.content.Context;

import app.util.AppLog;
import app.util.ReflectionUtils;

import com.effective.android.anchors.task.Task;
import com.effective.android.anchors.task.TaskCreator;

import strings.StringDecoder;

public class ReflectiveTaskFactory implements TaskCreator {
    private final String LOG_TAG = StringDecoder.decode("", "");
    private final Context mContext;

    public ReflectiveTaskFactory(Context context) {
        mContext = context;
    }

    @Override
    public Task createTask(String id) {
        AppLog.debug(LOG_TAG, StringDecoder.decode("", "") + id);
        Task task = null;
        try {
            task = ReflectionUtils.newInstance(id, Task.class, new Class[] {Context.class}, new Object[] {mContext});
        } catch (Throwable throwable) {
            // Errors pass through unchanged; any other failure becomes an IllegalStateException
            // whose message is the id.
            if (throwable instanceof Error) {
                throw (Error) throwable;
            }
            throw new IllegalStateException(id, throwable);
        }
        return task;
    }
}
