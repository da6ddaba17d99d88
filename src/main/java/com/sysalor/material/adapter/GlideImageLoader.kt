/*
 * Glide image loader: when both the context and the view are non-null, it loads path as a bitmap
 * into the view.
 */
package com.sysalor.material.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sysalor.ad.adbase.ImageLoader

class GlideImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // If either the context or the view is null, the call does nothing.
        context?.let { c ->
            imageView?.let { v ->
                Glide.with(c).asBitmap().load(path).into(v)
            }
        }
    }

}
