/*
 * Builds a startup task graph that always contains the APM task and, only when the process name
 * equals the package name, four more tasks added by class name. It then starts the graph on the
 * shared task runner with the APM task named as anchor and logs both names.
 */
package com.jalralin.startup;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;
import app.util.ProcessNames;

public class AppStartupInitializer {
    public static void initialize(Context context) {
        // The process-name check below uses TextUtils.equals, which is null-safe, so a null
        // process name counts as a different process and only the APM task is added.
        String processName = ProcessNames.getProcessName(context);
        String packageName = context.getPackageName();
        StartupTaskFactory startupTaskFactory = new StartupTaskFactory(context);
        InitializeApmTask initializeApmTask = new InitializeApmTask(context);
        taskgraph.TaskGraph.Builder builder = new taskgraph.TaskGraph.Builder("StartupInitializer", startupTaskFactory);
        builder.addTask(initializeApmTask);
        // The remaining tasks only run in the main process
        if (TextUtils.equals(packageName, processName)) {
            builder.addTaskByName(InitializeEnvTask.class.getName())
                    .addTaskByName(InitializeStateTask.class.getName())
                    .addTaskByName(InitializeLibTask.class.getName())
                    .addTaskByName(InitializeResourceTask.class.getName());
        }
        taskrunner.TaskRunner.getInstance().addAnchor(InitializeApmTask.class.getName()).start(builder.build());
        Logger.error("StartupInitializer", "packageName=" + packageName + ", processName=" + processName);
    }
}
