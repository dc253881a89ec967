/*
 * Presenter base holding a view, a context and a data object of any types; its lifecycle hooks are
 * empty defaults for subclasses to override.
 */
package app.mvp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BasePresenter<V, D> {
	protected V view;
	protected Context context;
	protected D data;

	protected Handler handler;

	public BasePresenter(Context context, V view, D data) {
		this.view = view;
		this.context = context;
		this.data = data;
		// Tied to the main looper, so posted work runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	public void onDestroy() {
	}

	public void onCreate(Bundle bundle) {
	}

	public void onSaveState(Bundle bundle) {
	}

	public void onResume() {
	}
}
