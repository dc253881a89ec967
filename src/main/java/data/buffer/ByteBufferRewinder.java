/*
 * Lets Glide read a ByteBuffer again from its start: the nested Factory builds one rewinder per
 * buffer, and rewindAndGet sets the position back to zero and returns the same buffer.
 */
package data.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    /**
     * Registered for ByteBuffer data; build wraps the given buffer by reference rather than
     * copying it.
     */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {
        @Override // com.bumptech.glide.load.data.DataRewinder.Factory
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override // com.bumptech.glide.load.data.DataRewinder.Factory
        public DataRewinder<ByteBuffer> build(ByteBuffer byteBuffer) {
            return new ByteBufferRewinder(byteBuffer);
        }
    }

    public ByteBufferRewinder(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    /**
     * The rewinder holds nothing beyond the buffer reference, so there is nothing to release.
     */
    @Override // com.bumptech.glide.load.data.DataRewinder
    public void cleanup() {
    }

    @Override // com.bumptech.glide.load.data.DataRewinder
    public ByteBuffer rewindAndGet() {
        // Called through Buffer so it links against Buffer.position(int) on every Java version
        ((Buffer) this.buffer).position(0);
        // Only the position changes and the limit is kept, so a reader sees the bytes from index 0
        // up to the existing limit.
        return this.buffer;
    }
}
