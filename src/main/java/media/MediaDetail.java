package media;

/**
 * What the media store tells about a file beside its path: its size in pixels, its length and,
 * for audio, one more column value.
 */
public class MediaDetail {
    public int width;
    public int height;
    public long duration;
    public long value;

    public MediaDetail(long duration) {
        this.duration = duration;
    }

    public MediaDetail(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public MediaDetail(int width, int height, long duration) {
        this(width, height);
        this.duration = duration;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
