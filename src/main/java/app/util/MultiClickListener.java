/*
 * Sends one click to several listeners, with the last one added running first.
 */
package app.util;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiClickListener implements View.OnClickListener {

	/**
	 * Copy-on-write, so listeners may add or remove entries while a click is being dispatched.
	 */
	private final List<View.OnClickListener> listeners = new CopyOnWriteArrayList<>();

	public MultiClickListener() {

	}

	public MultiClickListener(View view) {
		// Only stores this object as the view's tag; it does not set itself as the view's click
		// listener.
		view.setTag(this);
	}

	public MultiClickListener(View view, int key) {
		view.setTag(key, this);
	}

	/**
	 * Nulls are ignored; duplicates are kept and each copy runs.
	 */
	public void addListener(View.OnClickListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(View.OnClickListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listeners.get(i).onClick(v);
		}
	}
}
