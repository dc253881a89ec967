package model;

import android.net.Uri;

/**
 * A media file found on the device: where it is, what it is and whether the user picked it.
 */
public class MediaItem2 {
    public boolean selected;

    private long id;
    private String path;
    private Uri uri;
    private String mimeType;
    private long dateTaken;
    private long dateModified;
    private long size;
    private long duration;
    private long durationLimit;
    private int width;
    private int height;
    private int iconResId;
    private String title;
    private String artist;
    private int type;
    private int errorCode;
    private boolean cacheable;
    private String bucketId;
    private String bucketName;
    private String pathInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDurationLimit() {
        return durationLimit;
    }

    public void setDurationLimit(long durationLimit) {
        this.durationLimit = durationLimit;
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

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True for a file in a hidden folder or itself hidden (a name starting with a dot).
     */
    public boolean isHidden() {
        return path != null && (path.startsWith(".") || path.contains("/."));
    }

    /**
     * The file name, the last segment of the path.
     */
    public String getName() {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * 1 for an entry that shows an icon instead of a file (the add entry of the selected strip),
     * 0 for a media file.
     */
    public int getItemType() {
        return iconResId != 0 ? 1 : 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Non-zero when the file could not be read.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * True when the thumbnail may be kept in the disk cache as loaded.
     */
    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The folder that holds the file, as FileUtils.getPathInfo gives it.
     */
    public String getPathInfo() {
        return pathInfo;
    }

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    public long getTimestamp() {
        return dateModified;
    }

    public void setTimestamp(long timestamp) {
        this.dateModified = timestamp;
    }

    public void setLastModified(long lastModified) {
        this.dateModified = lastModified;
    }

    public long getDateAdded() {
        return dateTaken;
    }

    /**
     * Takes the size and the length the media store reported for the file.
     */
    public void setDetail(media.MediaDetail detail) {
        width = detail.width;
        height = detail.height;
        duration = detail.duration;
    }

    @Override
    public String toString() {
        return "MediaItem2{path=" + path + ", mimeType=" + mimeType + ", selected=" + selected + '}';
    }
}
