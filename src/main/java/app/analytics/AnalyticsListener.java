/*
 * Callback type that receives an event name with its Bundle of parameters.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsListener {
    void onEvent(String name, Bundle params);
}
