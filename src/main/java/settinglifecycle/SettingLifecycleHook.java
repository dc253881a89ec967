package settinglifecycle;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.AppLog;

/**
 * Logs each lifecycle step of the screen under its class name.
 */
public class SettingLifecycleHook {

    public static void attach(LifecycleOwner owner) {
        final String tag = owner.getClass().getSimpleName();
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> AppLog.debug(tag, event.name()));
    }
}
