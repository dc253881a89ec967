/*
 * Runs each posted event as its own executor task. enqueue wraps the subscription and event in a
 * pending post, queues it and submits this runnable once, so each run call polls exactly the one
 * post its submission matched and hands it to the bus for delivery.
 */
package app.bus;

/**
 * Posts events in background.
 */
class AsyncPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    AsyncPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        queue.enqueue(pendingPost);
        eventBus.getExecutor().execute(this);
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        if(pendingPost == null) {
            // run expects one queued post per earlier enqueue, so an empty queue fails the task
            // instead of being skipped.
            throw new IllegalStateException("No pending post available");
        }
        eventBus.invokeSubscriber(pendingPost);
    }

}
