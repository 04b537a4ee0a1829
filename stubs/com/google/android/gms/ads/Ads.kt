// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
// Only the members MainActivity calls: MobileAds.initialize, AdRequest.Builder().build() and AdView.loadAd,
// which shows a plain placeholder banner instead of an ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    /**
     * Calls the listener at once, before returning; the real SDK calls it later, once
     * initialization finishes.
     */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        removeAllViews()
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82))
        addView(TextView(context).apply {
            text = "Ad"
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
