// Stand-in for the project (task graph) of the "anchors" startup task library, which Maven
// Central does not serve: the tasks of one start-up, added as objects or by name.
package taskgraph;

import com.effective.android.anchors.task.Task;
import com.effective.android.anchors.task.TaskCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder collects tasks in the order added; a name goes through Factory, which asks the
 * TaskCreator once per name, caches the task and throws IllegalArgumentException on null. build()
 * freezes a copy of the list.
 */
public class TaskGraph {

    private final String mName;
    private final List<Task> mTasks;

    private TaskGraph(String name, List<Task> tasks) {
        mName = name;
        mTasks = Collections.unmodifiableList(tasks);
    }

    public String getName() {
        return mName;
    }

    public List<Task> getTasks() {
        return mTasks;
    }

    public static class Factory {

        private final TaskCreator mTaskCreator;
        private final Map<String, Task> mCache = new HashMap<>();

        public Factory(TaskCreator taskCreator) {
            mTaskCreator = taskCreator;
        }

        public synchronized Task getTask(String taskName) {
            Task task = mCache.get(taskName);
            if (task == null) {
                task = mTaskCreator.createTask(taskName);
                if (task == null) {
                    throw new IllegalArgumentException("no task for " + taskName);
                }
                mCache.put(taskName, task);
            }
            return task;
        }
    }

    public static class Builder {

        private final String mName;
        private final Factory mFactory;
        private final List<Task> mTasks = new ArrayList<>();

        public Builder(String name, Factory factory) {
            mName = name;
            mFactory = factory;
        }

        public Builder addTask(Task task) {
            mTasks.add(task);
            return this;
        }

        public Builder addTaskByName(String taskName) {
            return addTask(mFactory.getTask(taskName));
        }

        public TaskGraph build() {
            return new TaskGraph(mName, new ArrayList<>(mTasks));
        }
    }
}
