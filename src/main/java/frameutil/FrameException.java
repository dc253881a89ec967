package frameutil;

/** A frame or bitmap that could not be fetched. */
public class FrameException extends Exception {
    public FrameException(String message) {
        super(message);
    }
}
