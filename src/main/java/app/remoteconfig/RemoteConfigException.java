/*
 * Common parent of the three remoteconfig exceptions here; it forwards message and cause to
 * ServiceException.
 */
package app.remoteconfig;

import errors.ServiceException;

public class RemoteConfigException extends ServiceException {

    public RemoteConfigException(String message) {
        super(message);
    }

    public RemoteConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
