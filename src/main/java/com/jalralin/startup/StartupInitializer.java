/*
 * Builds and starts the startup task graph. InitializeApmTask is added as a ready instance in
 * every process, while the remaining tasks are added only by class name, so StartupTaskManager's
 * reflective factory creates them with the Context.
 */
package com.jalralin.startup;

import android.content.Context;
import android.text.TextUtils;

import app.util.ProcessNames;

import strings.StringDecoder;

import taskgraph.TaskGraph;

import taskrunner.TaskRunner;

public class StartupInitializer {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    public static void initialize(Context context) {
        final String processName = ProcessNames.getProcessName(context);
        final String packageName = context.getPackageName();
        StartupTaskManager startupTaskManager = new StartupTaskManager(context);
        InitializeApmTask initializeApmTask = new InitializeApmTask(context);
        TaskGraph.Builder builder = new TaskGraph.Builder(LOG_TAG, startupTaskManager);
        builder.addTask(initializeApmTask);

        // The remaining tasks only run in the main process
        if(TextUtils.equals(packageName, processName)) {
            builder.addTaskByName(InitializeEnvTask.class.getName())
                    .addTaskByName(InitializeStateTask.class.getName())
                    .addTaskByName(InitializeLibTask.class.getName())
                    .addTaskByName(InitializeResourceTask.class.getName());
        }
        // InitializeApmTask is registered as an anchor on the TaskRunner singleton before the
        // built graph is started.
        TaskRunner.getInstance().addAnchor(InitializeApmTask.class.getName()).start(builder.build());
    }
}
