/*
 * Gives the task graph factory reflective task creation bound to the given Context.
 */
package com.jalralin.startup;

import android.content.Context;

import taskgraph.TaskGraph;

public class StartupTaskFactory extends TaskGraph.Factory {

    public StartupTaskFactory(Context context) {
        super(new ReflectTaskFactory(context));
    }
}
