// Stand-in for the mobile ads SDK, which no registry here serves. It holds only the members that
// the app calls: initialising, building a request and loading the banner do nothing, and the
// banner view shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
    }
}
