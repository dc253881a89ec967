package com.jalralin.startup;

import android.content.Context;

import app.util.Logger;
import app.util.ReflectUtils;

import com.effective.android.anchors.task.Task;
import com.effective.android.anchors.task.TaskCreator;

/**
 * Builds a startup task by reflection from its class name. Each task class needs a public
 * constructor taking a single Context.
 */
public class StartupTaskCreator implements TaskCreator {
    private final String TAG = "StartupTaskCreator";
    private final Context mContext;

    public StartupTaskCreator(Context context) {
        mContext = context;
    }

    @Override
    public Task createTask(String taskName) {
        // Logged at error level so it still shows up where lower log levels are filtered out.
        Logger.error("StartupTaskCreator", "createTask: " + taskName);
        // Any failure, including a missing class or a missing Context constructor, is reported
        // to the caller as an exception that keeps the original cause.
        try {
            return ReflectUtils.newInstance(taskName, Task.class,
                    new Class[]{Context.class}, new Object[]{mContext});
        } catch (Throwable e) {
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new IllegalStateException("createTask failed: " + taskName, e);
        }
    }
}
