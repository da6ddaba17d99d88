/*
 * Forwards a folder's page and limit to the object returned by GalleryDataSource.getInstance() and
 * hands back its Observable without subscribing to it.
 */
package app.viewmodel.gallery

import com.prirara.retouch.bean.gallery.GalleryImage

import app.gallery.GalleryDataSource

import androidx.lifecycle.ViewModel

import io.reactivex.Observable

class GalleryViewModel : ViewModel() {
    fun loadGalleryImages(folderName: String, page: Int, limit: Int): Observable<List<GalleryImage>> {
        return GalleryDataSource.getInstance().loadImagesInFolder(folderName, page, limit)
    }
}
