package com.sysalor.component.service.sky

import androidx.fragment.app.Fragment
import com.prirara.retouch.bean.gallery.GalleryImage

/** Opens the sky replacement page for an image; its result reaches the fragment under requestCode. */
interface SkyService {
    fun openSky(fragment: Fragment, image: GalleryImage, requestCode: Int, resultCode: Int)
}
