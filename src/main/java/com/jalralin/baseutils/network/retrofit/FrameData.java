/*
 * Wraps a response body so that each read of its source reports progress to the subclass's onRead,
 * on whatever thread reads the body; content type, length and close pass straight to the wrapped
 * body.
 */
package com.jalralin.baseutils.network.retrofit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports, after each read, the bytes read so far, the content length and
 * whether the end was reached.
 */
abstract class FrameData extends ResponseBody {

    private final ResponseBody delegate;
    private BufferedSource source;

    FrameData(ResponseBody delegate) {
        this.delegate = delegate;
    }

    protected abstract void onRead(long bytesRead, long contentLength, boolean done);

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and then reused, because a fresh wrapper on each call would restart the
        // running total at zero.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                long totalBytesRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        totalBytesRead += read;
                    }
                    // Also called at end of stream, when read is -1, with done true and the total
                    // unchanged; contentLength() can be -1 when the length is unknown.
                    onRead(totalBytesRead, contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }

    @Override
    public void close() {
        delegate.close();
    }
}
