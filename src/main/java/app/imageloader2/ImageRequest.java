/*
 * Describes one image load: a key and timestamp that name the image, a target size, flags for
 * remote, display and caching, and an optional transformation. Each setter returns this, so calls
 * can be chained. The view, listener and load task are held through weak references, so a pending
 * request does not keep them alive. Their getters return null if they were never set or have been
 * collected. Equality and hashing use only key and timestamp.
 */
package app.imageloader2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.bitmap2.BitmapTransform;
import app.image.loader.LoadTask;

import strings.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class ImageRequest implements Cloneable {
    private String key;
    private BitmapTransform transformation;
    /**
     * Each setter call replaces the reference, so passing null stores a reference that yields
     * null.
     */
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<LoadListener> listenerRef;
    private WeakReference<LoadTask<?>> requestRef;
    private long timestamp;
    private boolean remote;
    private int width;
    private int height;
    private boolean skipMemory = false;
    private boolean noCache;
    /**
     * Display is on by default, so ImageLoader also looks up the key-frame key and sets results on
     * the view.
     */
    private boolean display = true;
    private String tag;
    /**
     * All requests start with the same shared placeholder object, which startLoad may replace with
     * an approximate bitmap.
     */
    private Drawable placeholder = Placeholders.TRANSPARENT;

    public ImageRequest setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageRequest setRemote(boolean remote) {
        this.remote = remote;
        return this;
    }

    public ImageRequest setImageView(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
        return this;
    }

    public ImageRequest setListener(LoadListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        return this;
    }


    public ImageRequest setKey(String key) {
        this.key = key;
        return this;
    }


    public ImageRequest setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequest setDisplay(boolean display) {
        this.display = display;
        return this;
    }

    public ImageRequest setRequest(LoadTask<?> request) {
        this.requestRef = new WeakReference<>(request);
        return this;
    }

    public ImageRequest setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ImageRequest setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImageView getImageView() {
        return imageViewRef != null ? imageViewRef.get() : null;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the weak references, placeholder and
     * transformation with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public LoadListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageRequest)) return false;

        ImageRequest that = (ImageRequest) o;

        // Size, flags, transformation and target view are ignored, so requests that differ only in
        // size count as equal. displayImage relies on this when deciding whether to cancel a
        // view's previous load.
        return timestamp == that.timestamp && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hash(key, timestamp);
    }

    public String getKey() {
        return key;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public LoadTask<?> getRequest() {
        return requestRef != null ? requestRef.get() : null;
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

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public boolean isNoCache() {
        return noCache;
    }


    public boolean isRemote() {
        return remote;
    }

    public boolean isDisplay() {
        return display;
    }

    public ImageRequest setSkipMemory(boolean skipMemory) {
        this.skipMemory = skipMemory;
        return this;
    }

    public ImageRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ImageRequest setNoCache(boolean noCache) {
        this.noCache = noCache;
        return this;
    }

    @Override
    public String toString() {
        // Joins decoded labels with the field values and closes with a brace.
        return StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + timestamp + StringDecoder.decode("", "") + remote + StringDecoder.decode("", "") + width + StringDecoder.decode("", "") + height + StringDecoder.decode("", "") + noCache + "}";
    }
}
