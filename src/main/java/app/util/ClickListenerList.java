/*
 * Fans one click out to several listeners held in a copy-on-write list; a constructor can also
 * store the object as a view's tag, plain or keyed.
 */
package app.util;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClickListenerList implements View.OnClickListener {
    private final List<View.OnClickListener> listeners = new CopyOnWriteArrayList<>();

    public ClickListenerList() {
    }

    public ClickListenerList(View view) {
        view.setTag(this);
    }

    public ClickListenerList(View view, int key) {
        view.setTag(key, this);
    }

    public void addListener(View.OnClickListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }

    }

    public void removeListener(View.OnClickListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }

    }

    @Override
    public void onClick(View view) {
        // Notify the most recently added listener first
        View.OnClickListener[] snapshot = this.listeners.toArray(new View.OnClickListener[0]);
        // Walking the array copy backwards means that with A then B added, B runs first, and list
        // changes made during a click don't affect this pass.
        for (int i = snapshot.length - 1; i >= 0; --i) {
            (snapshot[i]).onClick(view);
        }
    }
}
