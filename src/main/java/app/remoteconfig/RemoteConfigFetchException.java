/*
 * RemoteConfigException subtype with no extra state; both constructors only forward a message and
 * an optional cause.
 */
package app.remoteconfig;

public class RemoteConfigFetchException extends RemoteConfigException {

    public RemoteConfigFetchException(String message) {
        super(message);
    }

    public RemoteConfigFetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
