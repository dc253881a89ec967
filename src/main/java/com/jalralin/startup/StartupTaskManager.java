/*
 * Task graph factory whose tasks ReflectiveTaskFactory builds from class names with the given
 * Context.
 */
package com.jalralin.startup;

import android.content.Context;

import taskgraph.TaskGraph;

public class StartupTaskManager extends TaskGraph.Factory {

    public StartupTaskManager(Context context) {
        super(new ReflectiveTaskFactory(context));
    }
}
