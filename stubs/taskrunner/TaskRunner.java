// Stand-in for the manager of the "anchors" startup task library, which Maven Central does not
// serve: runs a task graph, the synchronous tasks in order on the caller's thread, the others on
// worker threads, and returns once every anchor task has finished.
package taskrunner;

import com.effective.android.anchors.task.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import taskgraph.TaskGraph;

public class TaskRunner {

    private static final TaskRunner sInstance = new TaskRunner();

    private final Set<String> mAnchors = new HashSet<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "startup-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskRunner getInstance() {
        return sInstance;
    }

    public synchronized TaskRunner addAnchor(String taskId) {
        mAnchors.add(taskId);
        return this;
    }

    public synchronized void start(TaskGraph graph) {
        for (Task task : graph.getTasks()) {
            if (task.isAsync()) {
                mExecutor.execute(task::execute);
            } else {
                task.execute();
            }
        }
        for (Task task : graph.getTasks()) {
            if (mAnchors.contains(task.getId())) {
                try {
                    task.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        mAnchors.clear();
    }
}
