// Stand-in for the tracking plugin's engine bridge (not rebuilt): keeps the keys the app starts it
// with.
package app.bridge;

import android.app.Application;

public final class BridgeManager {
    public static final BridgeManager INSTANCE = new BridgeManager();

    private Application application;
    private boolean debug;
    private String primaryKey;
    private String secondaryKey;

    public void initialize(Application application, boolean debug, String primaryKey, String secondaryKey) {
        this.application = application;
        this.debug = debug;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }
}
