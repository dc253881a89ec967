/*
 * Pooled stream wrapper whose read and skip methods catch IOException, store it, and report end of
 * stream (-1) or nothing skipped (0), so callers check getException after reading instead of
 * handling throws. obtain takes a recycled instance from a static queue, or makes a new one, and
 * attaches the stream. recycle clears both fields and returns the instance to the queue, so it
 * must not be used again afterwards because its stream is null. available, close, mark and reset
 * still throw.
 */
package app.util5;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class ExceptionCatchingInputStream extends InputStream {
    /**
     * Shared by all threads; every poll and offer locks on this queue.
     */
    private static final Queue<ExceptionCatchingInputStream> POOL = com.bumptech.glide.util.Util.createQueue(0);
    private InputStream stream;
    private IOException exception;

    ExceptionCatchingInputStream() { /* Do nothing. */ }

    public static ExceptionCatchingInputStream obtain(InputStream other) {
        ExceptionCatchingInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        // poll returns null when the queue is empty, which is the only case that allocates.
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setStream(other);
        return result;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    /**
     * Clearing the exception keeps the next obtain from seeing a stale failure; the wrapped stream
     * is dropped, not closed.
     */
    public void recycle() {
        exception = null;
        stream = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    void setStream(InputStream other) {
        this.stream = other;
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() {
        try {
            return stream.read();
        } catch (IOException e) {
            // Each catch overwrites the field, so only the most recent failure is kept.
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return stream.read(buffer);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        try {
            return stream.read(buffer, offset, count);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) {
        try {
            return stream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // A failed skip reports zero bytes skipped rather than -1.
            return 0;
        }
    }
}
