package logging;

/** Receives the log messages of the image compressor. */
public interface CompressLogger {
    void info(String tag, String message);

    void error(String tag, String message, Throwable tr);
}
