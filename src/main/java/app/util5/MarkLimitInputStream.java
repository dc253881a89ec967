/*
 * Makes the read limit given to mark a hard cap: markLimit holds the bytes still allowed since the
 * last mark, and UNSET means no cap applies. Before each read or skip, clampToLimit either signals
 * that the budget is used up (-1) or shrinks the request to fit. Afterwards, consumeLimit
 * subtracts what the wrapped stream actually delivered. reset puts the value back to UNSET.
 */
package app.util5;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Enforces the read limit passed to {@link #mark(int)} so that the stream can not be read past
 * it. {@link #reset()} clears the limit again.
 */
public class MarkLimitInputStream extends FilterInputStream {

    /**
     * Sentinel meaning no mark is active, so no clamping happens.
     */
    private static final int UNSET = Integer.MIN_VALUE;
    private int markLimit = UNSET;

    public MarkLimitInputStream(InputStream wrapped) {
        super(wrapped);
    }

    @Override
    public int available() throws IOException {
        return markLimit == UNSET ? super.available() : Math.min(markLimit, super.available());
    }

    /**
     * With markLimit 5 and n 8 this returns 5; with markLimit 0 it returns -1; with UNSET it
     * returns n unchanged.
     */
    private long clampToLimit(long n) {
        if (markLimit == 0) {
            return -1;
        } else if (markLimit != UNSET && n > markLimit) {
            n = markLimit;
        }
        return n;
    }

    private void consumeLimit(long n) {
        // A result of -1 (end of stream) is skipped so it doesn't add to the budget.
        if (markLimit != UNSET && n != -1) {
            markLimit -= n;
        }
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }

        int result = super.read();
        consumeLimit(1);
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (clampToLimit(byteCount) == -1) {
            return -1;
        }

        // Example: with a limit of 3 and byteCount 10, at most 3 bytes are requested, and the
        // limit then drops by the number actually read.
        int result = super.read(buffer, byteOffset, (int) clampToLimit(byteCount));
        consumeLimit(result);
        return result;
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        markLimit = UNSET;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // An exhausted limit makes skip report 0, since skip has no end-of-stream value.
        if (clampToLimit(byteCount) == -1) {
            return 0;
        }

        long result = super.skip(clampToLimit(byteCount));
        consumeLimit(result);
        return result;
    }
}
