/*
 * Passes each selected Uri, with the loader's activity, to GalleryActivity.returnImageResult as a
 * plain function callback.
 */
package com.prirara.retouch.ui.activity.gallery

import android.net.Uri
import app.ui.gallery.tab.GalleryTabsLoader

class GalleryImageSelectListener(val loader: GalleryTabsLoader) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        GalleryActivity.returnImageResult(loader.activity,
                uri)
    }
}
