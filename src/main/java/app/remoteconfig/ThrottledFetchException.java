/*
 * RemoteConfigException for a throttled fetch that carries throttleMillis, returned exactly as
 * given; the one-argument constructor fills in a fixed default message.
 */
package app.remoteconfig;

public class ThrottledFetchException extends RemoteConfigException {

    private final long throttleMillis;

    public ThrottledFetchException(long throttleMillis) {
        this("Fetch was throttled.", throttleMillis);
    }

    public ThrottledFetchException(String message, long throttleMillis) {
        super(message);
        this.throttleMillis = throttleMillis;
    }

    public long getThrottleMillis() {
        return throttleMillis;
    }
}
