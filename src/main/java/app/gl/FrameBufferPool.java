/*
 * Contract for borrowing framebuffers by size and returning them.
 */
package app.gl;

public interface FrameBufferPool {
    TextureFrameBuffer get2(int width, int height);

    void setMaxSize(long size);

    void put(TextureFrameBuffer texture);

    void clear();
}
