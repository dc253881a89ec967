// Stand-in for the session reporter of the ad and analytics services (not rebuilt): it notes when
// the app started it.
package config;

public final class Reporter {
    public static final Reporter INSTANCE = new Reporter();

    private long startedAt;

    private Reporter() {
    }

    public void start() {
        if (startedAt == 0) {
            startedAt = System.currentTimeMillis();
        }
    }
}
