/*
 * Describes one frame or image request as it travels through the loader: path and timestamp
 * identify it, while size, transformation and the cache flag shape decoding and storage. Weak
 * references tie it to its view, listener and running task. Setters return this so a request can
 * be built in one chained expression, and equality and hashing use only path and timestamp.
 */
package imageload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.bitmap2.BitmapTransform;

import retriever.RetrieverTask;

public class RetrieveParams implements Cloneable {

    private String path;
    private long timestamp;

    private boolean image;
    private int width;
    private int height;
    private boolean forceSoftware;
    private boolean forceRefresh = false;
    /**
     * When true, lookups fall back to a nearest-frame key and results are drawn on the view; when
     * false only the exact key is used and the bitmap goes to the listener alone.
     */
    private boolean useCache = true;
    private BitmapTransform transformation;
    /**
     * BitmapLoader replaces this default with a nearby cached frame when one exists.
     */
    private Drawable placeholder = Placeholders.empty;

    /**
     * Task, listener and view are held weakly so a pending request does not keep them reachable;
     * their getters return null when unset or once collected.
     */
    private WeakReference<RetrieverTask<?>> task; // bind to task
    private WeakReference<LoadListener> listener;
    private WeakReference<ImageView> view;

    private String tag;

    public RetrieveParams setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public RetrieveParams setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public RetrieveParams setTask(RetrieverTask<?> task) {
        this.task = new WeakReference<>(task);
        return this;
    }

    public RetrieveParams setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public RetrieveParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImageView getView() {
        return view != null ? view.get() : null;
    }

    /**
     * Object.clone makes a shallow copy, so a clone shares the same weak references,
     * transformation and placeholder.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public LoadListener getListener() {
        return listener != null ? listener.get() : null;
    }

    /**
     * Requests for the same path and timestamp are equal even when size, transformation or flags
     * differ; BitmapLoader.display relies on this to decide whether a view's current request is
     * being replaced.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RetrieveParams)) {
            return false;
        }
        RetrieveParams that = (RetrieveParams) o;
        return timestamp == that.timestamp && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, timestamp);
    }

    public String getPath() {
        return path;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public RetrieverTask<?> getTask() {
        return task != null ? task.get() : null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BitmapTransform getTransformation() {
        return transformation;
    }

    public int getWidth() {
        return width;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isForceSoftware() {
        return forceSoftware;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public RetrieveParams setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    public RetrieveParams setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RetrieveParams setForceSoftware(boolean forceSoftware) {
        this.forceSoftware = forceSoftware;
        return this;
    }

    @Override
    public String toString() {
        return "RetrieveParams{" +
                "mPath='" + path +
                ", mTimestamp=" + timestamp +
                ", mIsImage=" + image +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mForceUseSW=" + forceSoftware +
                '}';
    }

    public RetrieveParams setHeight(int height) {
        this.height = height;
        return this;
    }

    public RetrieveParams setImage(boolean image) {
        this.image = image;
        return this;
    }

    public RetrieveParams setView(ImageView view) {
        this.view = new WeakReference<>(view);
        return this;
    }

    public RetrieveParams setListener(LoadListener listener) {
        this.listener = new WeakReference<>(listener);
        return this;
    }

    public RetrieveParams setPath(String path) {
        this.path = path;
        return this;
    }
}
