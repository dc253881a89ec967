/*
 * Delivers posted events one after another, with at most one executor task draining the queue at a
 * time. enqueue adds a pending post and starts a task only when executorRunning is false, and run
 * keeps polling until the queue stays empty. The flag is set and cleared under this object's lock,
 * so a post cannot be left queued with no task running.
 */
package app.bus;

import java.util.logging.Level;

/**
 * Posts events in background.
 *
 */
final class BackgroundPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    private volatile boolean executorRunning;

    BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!executorRunning) {
                executorRunning = true;
                eventBus.getExecutor().execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    // Waits with a timeout of 1000 before the locked recheck, so a burst of posts
                    // is served by one task instead of one restart per post.
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            // The flag is cleared inside the same lock enqueue takes, so any post
                            // added after this point sees false and starts a new task.
                            if (pendingPost == null) {
                                executorRunning = false;
                                return;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                eventBus.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // Also clears the flag after an interruption or a subscriber exception, so the next
            // enqueue can start a fresh task.
            executorRunning = false;
        }
    }

}
