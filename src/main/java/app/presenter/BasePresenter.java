/*
 * Holds the view, a shared EventBusHelper instance, a Handler bound to the main looper and a
 * locale-wrapped application context for presenters of any view type V. The lifecycle callbacks
 * only log under the tag each subclass supplies through getLogTag. onCreate forwards a non-null
 * saved state to onRestoreInstanceState, so a subclass that overrides restore receives it while
 * create is still running.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.export.AppPrefs;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.EventBusHelper;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;

import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

public abstract class BasePresenter<V> {
    private static final String logTag = StringDecoder.decode("", "");
    protected Context context;
    protected Handler mainHandler;
    protected EventBusHelper sessionManager;
    protected V view;

    public BasePresenter(V v) {
        view = v;
        sessionManager = EventBusHelper.getInstance();
        // Bound to the main looper, so runnables posted here run on the UI thread whatever thread
        // posts them.
        mainHandler = new Handler(Looper.getMainLooper());
        // This local shadows the field: the raw application context is used only to read the saved
        // index and resolve its locale.
        Context context = InstashotApplication.getAppContext();
        // Every getString made through this field, getStatusText included, resolves in the
        // language picked by the saved selection index rather than the system default.
        this.context = LocaleWrapper.wrap(context, AppUtils.getLocaleByIndex(context,
                AppPrefs.getSelectedIndex(context)));
    }

    public abstract String getLogTag();

    /**
     * A subclass that calls super.onCreate first has its restore logic run before the rest of its
     * own create logic.
     */
    public void onCreate(Intent intent, Bundle bundle, Bundle instanceState) {
        AppLog.error(getLogTag(),
                StringDecoder.decode("", "") + (instanceState == null));
        if (instanceState != null) {
            onRestoreInstanceState(instanceState);
        }
    }

    public void onResume() {
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    public void onRestoreInstanceState(Bundle bundle) {
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    public void onSaveInstanceState(Bundle bundle) {
        AppLog.error(getLogTag(), StringDecoder.decode("", ""));
    }

    public void onPause() {
        AppLog.error(getLogTag(),
                StringDecoder.decode("", ""));
    }

    public void onStart() {
        AppLog.error(getLogTag(),
                StringDecoder.decode("", ""));
    }

    public void onStop() {
        AppLog.error(getLogTag(),
                StringDecoder.decode("", ""));
    }

    /**
     * Only an exact result of 12288 gives the first string; any other value, zero or negative
     * included, falls through to the second.
     */
    protected String getStatusText(int result) {
        if (result == 12288) {
            return context.getString(R.string.nu);
        } else {
            return context.getString(R.string.ny);
        }
    }

    public void onDestroy() {
        AppLog.error(getLogTag(),
                StringDecoder.decode("", ""));
    }
}
