/*
 * RemoteConfigException that carries an integer code; both constructors require it, and getCode
 * returns it unchanged.
 */
package app.remoteconfig;

public class ErrorCodeException extends RemoteConfigException {

    private final int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
