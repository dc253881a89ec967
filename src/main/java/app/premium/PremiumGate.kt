/*
 * Ties the two premium keys to a permission delegate. isGranted answers from rewarded-ad readiness
 * for the monthly key and from pro status for the yearly key. onRequest starts an ad load or a
 * purchase check. Any other key is never granted, and requests for it do nothing.
 */
package app.premium

import android.content.Context
import app.ads.AdController
import app.billing.PurchaseManager
import app.bridge.PermissionDelegate
import app.bridge.TrackingPlugin
import app.build.BuildFlags
import app.log.AnalyticsHelper
import adconfig.AdConfig
import strings.StringDecoder

object PremiumGate {

    /**
     * The second entry joins both SKU keys with a pipe and is fixed when the object initialises.
     */
    val keys: List<String> = listOf(StringDecoder.decode("", ""), MonthlySku.key + "|" + YearlySku.key)

    val handler = object : PermissionDelegate {
        // The delegate is turned off in debug builds.
        override fun isEnabled(): Boolean = !BuildFlags.isDebug
        override fun fetchValue(context: Context?, key: String): String = AnalyticsHelper.getRemoteString(key, "")
        override fun isGranted(context: Context, key: String): Boolean = when (key) {
            MonthlySku.key -> AdController.getRewardedInstance().readyAd != null
            YearlySku.key -> PurchaseManager.isPro()
            else -> false
        }
        override fun onRequest(context: Context, key: String) {
            // With ads disabled, a request is only logged with a false flag and nothing is loaded.
            if (AdConfig.isDisabled()) {
                TrackingPlugin.tracker?.logFlaggedEventAsync(key, false) {}
                return
            }
            when (key) {
                MonthlySku.key -> AdController.getRewardedInstance().requestIfDue()
                // A purchase check starts only when the tracking plugin reports its flag.
                YearlySku.key -> if (isAvailable()) PurchaseManager.getInstance().requestPurchaseCheck(context, null, null)
            }
        }
    }

    fun isAvailable(): Boolean = TrackingPlugin.hasFlag()
}
