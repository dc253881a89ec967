package com.jalralin.startup;

import android.content.Context;

import taskgraph.TaskProject;

public class StartupTaskFactory extends TaskProject.TaskFactory {

    public StartupTaskFactory(Context context) {
        super(new ReflectTaskFactory(context));
    }
}
