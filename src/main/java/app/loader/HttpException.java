/*
 * IOException for a failed HTTP request. It appends the status code to the message and keeps it in
 * a field; both shorter constructors chain down to the three-argument one.
 */
package app.loader;

import java.io.IOException;

/**
 * HTTP请求异常
 */
public final class HttpException extends IOException {

    private final int statusCode;

    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }
}
