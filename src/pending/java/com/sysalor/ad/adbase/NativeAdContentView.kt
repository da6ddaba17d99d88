/*
 * Holder grouping a native ad layout's views with its listener, hosting activity and image loader;
 * every field is nullable, mutable and defaults to null, so callers set only what their layout
 * has.
 */
package com.sysalor.ad.adbase

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.sysalor.ad.adbase.interfaces.AdShowListener
import java.io.Serializable

class NativeAdContentView constructor(
    var contentView:View? = null,
    var iconView:View? = null,
    var titleView:View? = null,
    var titleDescView:View? = null,
    var contentImage:View? = null,
    var callActionView:View? = null,
    var mediaViewContent:ViewGroup? = null,
    var ratingBar:View?=null,
    var advertiserView:View?=null,
    var adListener: AdShowListener? = null,
    var activity: Activity?=null,
    var imageLoader:ImageLoader?=null
) : Serializable {


}
