package com.sysalor.ad.adbase

import android.content.Context
import android.widget.ImageView
import java.io.Serializable

/** Loads an ad image (a url, uri or resource) into a view. */
abstract class ImageLoader : Serializable {
    abstract fun displayImage(context: Context?, path: Any?, imageView: ImageView?)
}
