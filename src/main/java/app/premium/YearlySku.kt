package app.premium

import app.ads2.AdCacheListener
import app.billing.PurchaseManager
import app.billing.PurchaseResult
import app.bridge.TrackingPlugin
import strings.StringDecoder

object YearlySku {

    val key: String get() = StringDecoder.decode("", "")

    fun registerListener() {
        PurchaseManager.getInstance().addListener(YearlyListener())
    }

    class YearlyListener : AdCacheListener<PurchaseResult> {
        override fun onAdLoaded(result: PurchaseResult?) {
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, true) {}
        }
        override fun onAdRemoved(result: PurchaseResult?) {
            TrackingPlugin.tracker?.logFlaggedEventAsync(key, false) {}
        }
    }
}
