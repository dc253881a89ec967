package app.model;

/**
 * Event: an edited image was saved under the given path.
 */
public class FilePath {
    public final String path;

    public FilePath(String path) {
        this.path = path;
    }
}
