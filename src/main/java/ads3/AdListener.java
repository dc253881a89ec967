/*
 * Receives the outcome and clicks of one native ad view request.
 */
package ads3;

import android.view.View;

public interface AdListener {
    void onAdFailed(int errorCode);

    void onAdLoaded(View view);

    void onAdClicked();
}
