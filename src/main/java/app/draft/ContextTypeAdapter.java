package app.draft;

import android.content.Context;

import com.google.gson.InstanceCreator;

/**
 * Base class that keeps the Context passed to its constructor.
 */
public abstract class ContextTypeAdapter<T> implements InstanceCreator<T> {

    protected Context context;

    public ContextTypeAdapter(Context context) {
        this.context = context;
    }
}
