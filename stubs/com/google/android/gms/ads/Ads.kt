// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with only the members that
// the app calls. It reaches no ad server: banners stay blank, and an interstitial "loads" and
// "closes" on the main looper, so that the app's own listeners run as they would with real ads.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(private val widthDp: Int, private val heightDp: Int) {

    fun getHeightInPixels(context: Context?): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp.toFloat(), context!!.resources.displayMetrics).toInt()

    companion object {
        val LARGE_BANNER = AdSize(320, 100)
    }
}

// empty, so that it takes no room
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class InterstitialAd(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        handler.post {
            isLoading = false
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    // A loaded ad is used up at once; the person closes it on the next turn of the main looper.
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        handler.post { adListener?.onAdClosed() }
    }
}
