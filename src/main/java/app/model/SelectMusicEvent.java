package app.model;

/**
 * Event: a piece of music was chosen, by its path, name and detail (duration or artist).
 */
public class SelectMusicEvent {
    public final String path;
    public final String name;
    public final String detail;

    public SelectMusicEvent(String path, String name, String detail) {
        this.path = path;
        this.name = name;
        this.detail = detail;
    }
}
