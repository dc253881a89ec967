// Stand-in for the remote settings SDK's request options (ad service, not rebuilt): keeps the
// values the app sets for the fetches.
package options;

public class RequestOptions {
    int retryCount;
    int priority;
    long intervalMillis;
    boolean enabled;
    boolean forceRefresh;

    public RequestOptions setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RequestOptions setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public RequestOptions setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public RequestOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RequestOptions setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }
}
