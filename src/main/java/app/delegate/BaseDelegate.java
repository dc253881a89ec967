/*
 * Holds a context, a view and a data object for a subclass and gives it lifecycle hooks to
 * override; the create and destroy hooks are empty and the state save and restore hooks only log
 * that they were called.
 */
package app.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

public abstract class BaseDelegate<V, D> {
    protected V view;
    protected Context context;
    protected D data;
    protected Handler handler;
    private final String tag = "BaseDelegate";

    public BaseDelegate(Context context, V view, D data) {
        this.view = view;
        this.context = context;
        this.data = data;
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread, whatever thread built the delegate.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void onCreate() {

    }

    public void onRestoreInstanceState(Bundle bundle) {
        Logger.error(tag, "onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.error(tag, "onSaveInstanceState");
    }

    public void onDestroy() {

    }
}
