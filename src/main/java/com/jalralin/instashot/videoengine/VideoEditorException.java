/*
 * A checked exception carrying an integer error code and, from the two-argument constructor, a
 * message. Both are also folded into the exception's own message text.
 */
package com.jalralin.instashot.videoengine;

public class VideoEditorException extends Exception {
    private int errorCode;
    private String errorMessage = "";

    public VideoEditorException(int errorCode) {
        super("Error occurred: " + errorCode);
        this.errorCode = errorCode;
    }

    public VideoEditorException(int errorCode, String errorMessage) {
        super("Error occurred: " + errorCode + " /errMsg:" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
