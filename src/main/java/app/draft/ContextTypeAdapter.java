package app.draft;

import android.content.Context;

import com.google.gson.f_2;

/**
 * Base class that keeps the Context passed to its constructor.
 */
public abstract class ContextTypeAdapter<T> implements f_2<T> {

    protected Context context;

    public ContextTypeAdapter(Context context) {
        this.context = context;
    }
}
