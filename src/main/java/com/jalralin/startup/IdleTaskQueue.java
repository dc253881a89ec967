/*
 * Runs queued tasks on a Looper's thread when its message queue goes idle, one task per idle pass.
 */
package com.jalralin.startup;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;
import java.util.Queue;

public class IdleTaskQueue {

    private final Queue<Runnable> tasks = new LinkedList<>();

    private final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // With tasks left, the handler stays registered for the next idle pass. Once the queue
            // is empty it is removed, so tasks enqueued later run only after another attachTo.
            if(tasks.size() > 0) {
                Runnable task = tasks.poll();
                if (task != null) {
                    task.run();
                }
            }
            // Return 'true', keep this idle processor
            // Return 'false' and remove it once it has been executed
            return !tasks.isEmpty();
        }
    };

    public IdleTaskQueue enqueue(Runnable runnable) {
        this.tasks.add(runnable);
        return this;
    }

    public void attachTo(Looper looper) {
        looper.getQueue().addIdleHandler(idleHandler);
    }
}
