package event;

/**
 * An audio file to import: its path, the name and colour of its track, and where it came from.
 */
public class AudioImportInfo {
    public String path;
    public String name;
    public int color;
    public int sourceType;
}
