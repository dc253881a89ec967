/*
 * Synchronous startup task (isAsync false). It sets up the application context, a default crash
 * handler, the remote config's info source, FMOD audio and a global RxJava error handler, with a
 * screen-tracking call at the start and a completion event at the end.
 */
package com.jalralin.startup;

import android.content.Context;

import androidx.annotation.Keep;

import app.analytics2.ToastUtils2;

import app.config.RemoteConfig;

import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import app.util3.AppInfoProvider;
import app.util3.CrashFilterHandler;
import app.util3.EventTracker;
import app.util3.StartupHelper;

import com.jalralin.exception.RxJavaException;
import com.jalralin.instashot.InstashotApplication;

import org.fmod.FMOD;

@Keep
public class InitializeApmTask extends StartupTask {

    private final String TAG = "InitializeApmTask";

    public InitializeApmTask(Context context) {
        super(context, InitializeApmTask.class.getName(), false);
    }

    @Override
    protected void run(String name) {
        initializeApp(mContext);
    }

    private void initializeApp(Context context) {
        EventTracker.trackScreen(TAG);

        InstashotApplication.initAppContext(context);
        // Installed as the default handler, which serves any thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashFilterHandler());

        RemoteConfig.getInstance().setSource(new AppInfoProvider(context));

        StartupHelper.init(context);

        FMOD.init(mContext);

        setRxJavaErrorHandler();

        EventTracker.logEvent(TAG, TAG);
    }

    private void setRxJavaErrorHandler() {
        // Each error RxJava cannot deliver is printed, wrapped in RxJavaException and reported
        // through ToastUtils2. setErrorHandler throws if RxJavaPlugins is locked down, and the
        // empty catch keeps startup going in that case.
        try {
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                        RxJavaException exception = new RxJavaException(e);
                        ToastUtils2.logException(exception);
                    }
                }
            });
        }
        catch (Throwable e) { }
    }
}
