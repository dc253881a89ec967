package app.premium

import android.widget.Toast
import app.ads.AdController
import app.ads.AdSlot
import app.ads.AdSourceListener
import app.bridge.TrackingPlugin
import app.config.AdConfig
import app.overlay.OverlayRenderer
import slideshow.videomaker.music.photoslideshow.R
import strings.StringDecoder

object MonthlySku {

    val key: String get() = StringDecoder.decode("", "")

    fun registerListener() {
        AdController.rewardedInstance.setListener(MonthlyListener())
    }

    class MonthlyListener : AdSourceListener {
        override fun onAdStarted(slot: AdSlot?) {
            TrackingPlugin.tracker?.logFlaggedEventOnce(key, true) {}
        }
        override fun onAdEnded(slot: AdSlot?) {
            TrackingPlugin.tracker?.logEvent(key) {}
        }
        override fun onAdClicked(slot: AdSlot?) {
            if (!OverlayRenderer.isDisplayable(AdConfig.appContext)) Toast.makeText(AdConfig.appContext, R.string.mw, Toast.LENGTH_SHORT).show()
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, false) {}
        }
        override fun onAdFailed(slot: AdSlot?) {
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, true) {}
        }
    }
}
