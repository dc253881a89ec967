package app.model;

/**
 * Event: a draft was saved under the given path.
 */
public class Title {
    public final String path;

    public Title(String path) {
        this.path = path;
    }
}
