/*
 * Carries an integer error code and an optional detail text. The exception message joins a decoded
 * prefix and the code, plus a decoded separator and the text when a text is given.
 */
package com.jalralin.instashot.videoengine;

import strings.StringDecoder;

public class VideoProcessException extends Exception {

    private int code;
    private String message = "";

    public VideoProcessException(int code) {
        super(StringDecoder.decode("", "") + code);
        this.code = code;
    }

    public VideoProcessException(int code, String message) {
        super(StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + message);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns an empty string when only a code was given.
     */
    public String getErrorMessage() {
        return message;
    }
}
