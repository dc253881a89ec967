/*
 * Wraps a stream, counts the bytes it hands out, and turns an early end of stream into an
 * IOException when fewer than expectedLength bytes came through. Every read path ends in
 * countRead, which adds each non-negative result to the running total and checks for a shortfall
 * only when the wrapped stream reports -1. Instances are made only through wrap.
 */
package app.util5;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that wraps another input stream and throws an {@link IOException} if the
 * wrapped stream ends before the expected number of bytes has been read.
 */
public final class ContentLengthInputStream extends FilterInputStream {
    private final long expectedLength;
    private int bytesRead;

    private ContentLengthInputStream(InputStream other, long expectedLength) {
        super(other);
        this.expectedLength = expectedLength;
    }

    /**
     * The argument is a byte count or -1, and a count of 0 adds nothing. For example, with
     * expectedLength 10 and bytesRead 7, a -1 throws "expected: 10, but read: 7". Once bytesRead
     * reaches expectedLength, -1 passes through as a normal end.
     */
    private int countRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if ((expectedLength - bytesRead) > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
        }
        return read;
    }

    public static InputStream wrap(InputStream other, long expectedLength) {
        return new ContentLengthInputStream(other, expectedLength);
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream offers:
        // expected 100, read 40, in.available() 5 gives 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        // Turns a byte value into a count of 1 and end of stream into -1, so countRead sees the
        // same units as the array reads.
        countRead(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Goes through this class's three-argument read, so each byte is counted exactly once.
        return read(buffer, 0 /*offset*/, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return countRead(super.read(buffer, byteOffset, byteCount));
    }
}
