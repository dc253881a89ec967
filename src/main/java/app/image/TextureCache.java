/*
 * Pool of FrameBuffer objects: get2 hands one out by width and height, put takes it back.
 */
package app.image;

public interface TextureCache {
    void put(FrameBuffer texture);

    FrameBuffer get2(int width, int height);

    void setMaxSize(long maxSize);

    void clear();
}
