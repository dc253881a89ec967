/*
 * Builds and starts the startup task graph. The APM task is always added, and four more tasks are
 * added by class name only when the process name equals the package name. The built graph goes to
 * the shared TaskRunner, with the APM task's class name as an anchor. The package and process
 * names are then logged.
 */
package com.jalralin.startup;

import android.content.Context;
import android.text.TextUtils;

import taskrunner.TaskRunner;
import strings.StringDecoder;
import taskgraph.TaskGraph;
import app.util.Logger;
import app.util.ProcessNames;

public class StartupTaskInitializer {
    private static final String logTag = StringDecoder.decode("", "");

    public static void initialize(Context context) {
        String processName = ProcessNames.getProcessName(context);
        String packageName = context.getPackageName();

        ContextTaskFactory contextTaskFactory = new ContextTaskFactory(context);
        InitializeApmTask initializeApmTask = new InitializeApmTask(context);
        TaskGraph.Builder startUp = new TaskGraph.Builder(logTag, contextTaskFactory);
        startUp.addTask(initializeApmTask);
        // the remaining tasks only run in the main process
        if (TextUtils.equals(packageName, processName)) {
            startUp.addTaskByName(InitializeEnvTask.class.getName())
                    .addTaskByName(InitializeStateTask.class.getName())
                    .addTaskByName(InitializeLibTask.class.getName())
                    .addTaskByName(InitializeResourceTask.class.getName());
        }
        // addAnchor is chained before start, so the anchor is registered before the graph is
        // started.
        TaskRunner.getInstance()
                .addAnchor(initializeApmTask.getClass().getName())
                .start(startUp.build());

        Logger.error(logTag, StringDecoder.decode("", "") + packageName + StringDecoder.decode("", "") + processName);
    }
}
