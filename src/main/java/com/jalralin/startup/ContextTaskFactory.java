package com.jalralin.startup;

import android.content.Context;

import taskgraph.TaskProject;

public class ContextTaskFactory extends TaskProject.TaskFactory {
    public ContextTaskFactory(Context context) {
        super(new ReflectiveTaskFactory(context));
    }
}
