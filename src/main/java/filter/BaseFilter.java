package filter;

/**
 * A GL renderer or filter that holds GL objects (programs, textures, frame buffers) until it is
 * released on the GL thread.
 */
public interface BaseFilter {
    void release();
}
