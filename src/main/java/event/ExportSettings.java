package event;

/**
 * The settings of the last export, so it can be run again.
 */
public class ExportSettings {
    public int resolution;
    public int width;
    public int height;
    public int fps;
    public int quality;
    public int bitrate;
}
