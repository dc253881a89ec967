package app.build;

/** Build switches: this is a release build, so the debug paths stay off. */
public final class BuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean isDebug = DEBUG;
    public static final boolean debugEnabled = DEBUG;

    private BuildFlags() {
    }
}
