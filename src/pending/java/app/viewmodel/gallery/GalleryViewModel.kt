package app.viewmodel.gallery

import com.prirara.retouch.bean.gallery.GalleryImage

import app.gallery.GalleryDataSource

import n.q.d0

import q.a.l

class GalleryViewModel : d0() {
    /**
     * Delegates to the shared GalleryDataSource instance; page and limit pass through unchanged.
     */
    fun loadGalleryImages(folderName: String, page: Int, limit: Int): l<List<GalleryImage>> {
        return GalleryDataSource.getInstance().loadImagesInFolder(folderName, page, limit)
    }
}
