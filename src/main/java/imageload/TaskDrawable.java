/*
 * Wraps a placeholder drawable so an ImageView showing it also carries a weak link to the task
 * loading its real image, letting code find that task from the view without keeping it alive.
 */
package imageload;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import java.lang.ref.WeakReference;

import retriever.RetrieverTask;

/**
 * A helper drawable that holds a weak reference to its loading task
 */
@SuppressLint("RestrictedApi")
public class TaskDrawable extends DrawableWrapper {
    private final WeakReference<RetrieverTask<?>> taskRef;

    public TaskDrawable(Drawable drawable, RetrieverTask<?> task) {
        super(drawable);
        taskRef = new WeakReference<>(task);
    }

    public RetrieverTask<?> getTask() {
        return taskRef.get();
    }
}
