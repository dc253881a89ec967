/*
 * Holds a retry counter and a session id set from RemoteConfig's app key.
 */
package app.gl;

import app.config.RemoteConfig;

public class SessionInfo {
    private int retryCount = 0;

    private String sessionId = RemoteConfig.getInstance().getAppKey();
}
