/*
 * Forwards gallery-launch requests to a CollageService loaded on first use; the cached result may
 * be null, in which case both calls silently do nothing.
 */
package com.sysalor.component.service.collage.wrap

import android.content.Context
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.collage.CollageService

object CollageServiceWrap {
    private val service by lazy { AutoServiceUtil.load(CollageService::class.java) }

    fun startGalleryToSplice(
        context: Context,
    ) {
        service?.startGalleryToSplice(context)
    }

    /**
     * 选择一张图片作为字幕背景
     */
    fun startGalleryToSubtitle(context: Context) {
        service?.startGalleryToSubtitle(context)
    }
}
