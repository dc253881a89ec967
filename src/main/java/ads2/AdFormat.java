/*
 * Fixed set of ad format constants, five named kinds plus UNKNOWN, declared in the order their
 * ordinals follow.
 */
package ads2;

import androidx.annotation.RecentlyNonNull;

public enum AdFormat {
    @RecentlyNonNull BANNER,
    @RecentlyNonNull INTERSTITIAL,
    @RecentlyNonNull REWARDED,
    @RecentlyNonNull REWARDED_INTERSTITIAL,
    @RecentlyNonNull NATIVE,
    @RecentlyNonNull UNKNOWN
}
