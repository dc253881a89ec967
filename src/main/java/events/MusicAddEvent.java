package events;

/**
 * Event: a piece of music was added to the project, by name, track colour, local path and type.
 */
public class MusicAddEvent {
    public String name;
    public int color;
    public String path;
    public int type;
}
