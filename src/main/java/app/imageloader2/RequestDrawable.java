/*
 * Wraps a placeholder drawable and keeps a weak link to the load task that will replace it, so a
 * view's current drawable can report which task it waits for. getRequest returns null once that
 * task has been collected.
 */
package app.imageloader2;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import app.image.loader.LoadTask;

import java.lang.ref.WeakReference;

@SuppressLint("RestrictedApi")
public class RequestDrawable extends DrawableWrapper {
    private final WeakReference<LoadTask<?>> request;

    public RequestDrawable(Drawable wrapped, LoadTask<?> request) {
        super(wrapped);
        this.request = new WeakReference<>(request);
    }

    public LoadTask<?> getRequest() {
        return request.get();
    }
}
