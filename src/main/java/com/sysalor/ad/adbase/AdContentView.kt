package com.sysalor.ad.adbase

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.ad.listener.AdListener2
import java.io.Serializable

/**
 * 广告布局
 */
class AdContentView(
    var contentView: View? = null,
    var iconView: View? = null,
    var titleView: View? = null,
    var titleDescView: View? = null,
    var contentImage: View? = null,
    var callActionView: View? = null,
    var mediaViewContent: ViewGroup? = null,
    var ratingBar: View? = null,
    var advertiserView: View? = null,
    var adListener: AdListener2? = null,
    var activity: Activity? = null,
    var imageLoader: ImageLoader? = null
) :
    Serializable {
}
