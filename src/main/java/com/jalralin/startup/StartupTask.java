/*
 * Base class for the startup tasks: it passes a name, and optionally an async flag, to the anchors
 * Task and keeps the Context in mContext, which subclasses read directly.
 */
package com.jalralin.startup;

import android.content.Context;

import androidx.annotation.Keep;

import com.effective.android.anchors.task.Task;

@Keep
public abstract class StartupTask extends Task {

    Context mContext;

    public StartupTask(Context context, String name) {
        super(name);
        mContext = context;
    }

    public StartupTask(Context context, String name, boolean isAsync) {
        super(name, isAsync);
        mContext = context;
    }
}
