/*
 * Immutable fetch configuration created through FetchSettingsBuilder. build copies the builder's
 * two values into final fields, so changing the builder afterwards does not affect settings
 * already built.
 */
package app.remoteconfig;

public class FetchSettings {

    public static class FetchSettingsBuilder {
        /**
         * No setter exists for this value, so every built FetchSettings reports 60.
         */
        private long fetchTimeout = 60;
        /**
         * Defaults to the remote config library's own minimum fetch interval constant.
         */
        private long minimumFetchInterval = com.google.firebase.remoteconfig.internal.ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public FetchSettingsBuilder setMinimumFetchInterval(long interval) {
            // Zero is accepted; only a negative value throws, and it leaves the previous value in
            // place.
            if (interval < 0) {
                throw new IllegalArgumentException(
                        "Minimum interval between fetches has to be a non-negative number. "
                                + interval
                                + " is an invalid argument");
            }
            this.minimumFetchInterval = interval;
            return this;
        }

        public FetchSettings build() {
            return new FetchSettings(this);
        }
    }

    private final long fetchTimeout;
    private final long minimumFetchInterval;

    private FetchSettings(FetchSettingsBuilder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return minimumFetchInterval;
    }

}
