/*
 * Reports the lifecycle of the shared rewarded ad to the tracking plugin under one decoded key.
 * After registerListener installs MonthlyListener, each start, end, click and failure is logged.
 * Start and failure carry a true flag, and a click carries false. Every call is skipped while
 * tracker is null.
 */
package app.premium

import android.widget.Toast
import app.ads.AdController
import app.ads.AdSlot2
import app.ads.AdSourceListener
import app.bridge.TrackingPlugin
import adconfig.AdConfig
import slideshow.videomaker.music.photoslideshow.R
import strings.StringDecoder
import utils.NetworkUtils

object MonthlySku {

    /**
     * A getter, so decode runs on every read, not once.
     */
    val key: String get() = StringDecoder.decode("", "")

    fun registerListener() {
        AdController.getRewardedInstance().setListener(MonthlyListener())
    }

    class MonthlyListener : AdSourceListener {
        override fun onAdStarted(slot: AdSlot2?) {
            TrackingPlugin.tracker?.logFlaggedEventOnce(key, true) {}
        }
        override fun onAdEnded(slot: AdSlot2?) {
            TrackingPlugin.tracker?.logEvent(key) {}
        }
        override fun onAdClicked(slot: AdSlot2?) {
            // With no network a toast is shown first, but the click is logged either way.
            if (!NetworkUtils.isNetworkAvailable(AdConfig.getContext())) Toast.makeText(AdConfig.getContext(), R.string.mw, Toast.LENGTH_SHORT).show()
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, false) {}
        }
        override fun onAdFailed(slot: AdSlot2?) {
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, true) {}
        }
    }
}
