// Stand-in for the "anchors" startup task library (com.effective.android:anchors), which Maven
// Central does not serve: makes a task from its name.
package com.effective.android.anchors.task;

public interface TaskCreator {

    Task createTask(String taskName);
}
