/*
 * Passes a ReflectiveTaskFactory built from the Context to the TaskGraph.Factory base class.
 */
package com.jalralin.startup;

import android.content.Context;

import taskgraph.TaskGraph;

public class ContextTaskFactory extends TaskGraph.Factory {
    public ContextTaskFactory(Context context) {
        super(new ReflectiveTaskFactory(context));
    }
}
