// Stand-in for Google's Mobile Ads SDK, which no registry here serves. It holds only the members
// the app calls, fetches no ad and shows none: a loaded interstitial closes as soon as it is shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String): Builder {
            return this
        }

        fun build(): AdRequest {
            return AdRequest()
        }
    }
}

/**
 * The banner: an empty view.
 */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {
    }
}

open class AdListener {
    open fun onAdClosed() {
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener = AdListener()
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        // The ad counts as loaded at once, without any request. In the real SDK, isLoaded turns
        // true only after an ad is fetched.
        isLoaded = true
    }

    /**
     * Reports the close at once; the ad stays unloaded until the next loadAd.
     */
    fun show() {
        isLoaded = false
        adListener.onAdClosed()
    }
}
