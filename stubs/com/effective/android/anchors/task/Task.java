// Stand-in for the "anchors" startup task library (com.effective.android:anchors), which Maven
// Central does not serve: a named task that runs once, on the caller's thread or on a worker.
package com.effective.android.anchors.task;

import java.util.concurrent.CountDownLatch;

public abstract class Task {

    private final String mId;
    private final boolean mIsAsync;
    private final CountDownLatch mFinished = new CountDownLatch(1);

    public Task(String id) {
        this(id, false);
    }

    public Task(String id, boolean isAsync) {
        mId = id;
        mIsAsync = isAsync;
    }

    protected abstract void run(String name);

    public String getId() {
        return mId;
    }

    public boolean isAsync() {
        return mIsAsync;
    }

    public final void execute() {
        try {
            run(mId);
        } finally {
            mFinished.countDown();
        }
    }

    public void await() throws InterruptedException {
        mFinished.await();
    }
}
