/*
 * Base for Gson instance creators that keeps an Android context for subclasses building objects.
 */
package app.draft;

import android.content.Context;

import com.google.gson.InstanceCreator;

public abstract class ContextHolder<T> implements InstanceCreator<T> {

    protected Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
