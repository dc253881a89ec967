/*
 * Holds data that is filled only through the setters and read through the getters. No value is
 * checked or converted, so each number stays 0 and the path stays null until its setter runs. The
 * units of duration, size and lastModified are whatever the caller stores.
 */
package video;

/**
 * A video file found in the save folder, with the metadata read from it.
 */
public class VideoItem {
    private String path;
    private long duration;
    private int width;
    private int height;
    private long lastModified;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
