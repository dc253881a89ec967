/*
 * Generic load-result callback typed by the ad class; both the success and the failure hook are
 * optional no-ops.
 */
package ads2;

import androidx.annotation.RecentlyNonNull;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoadSucceeded(@RecentlyNonNull AdT ad) {
    }

    public void onAdLoadFailed(@RecentlyNonNull ItemMeta itemMeta) {
    }
}
