package com.sysalor.component.service.collage

import android.content.Context

/** Opens the gallery to pick the photos of a collage. */
interface CollageService {
    /** Photos joined one after the other (splice). */
    fun startGalleryToSplice(context: Context)

    /** Photos joined as subtitle strips (movie-subtitle collage). */
    fun startGalleryToSubtitle(context: Context)
}
