/*
 * Supplies paged image URIs from chosen folders and opens the gallery for a result.
 */
package app.service.ps

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.gallery.GalleryDataSource
import app.gallery.UriLoader
import com.sysalor.component.service.ps.PsService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.activity.gallery.GalleryActivity
import io.reactivex.Observable

@AutoService(PsService::class)
class PsServiceImpl : PsService {
    override fun getImageUriByFolder(
        arrayOf: Array<String>,
        page: Int,
        pageSize: Int,
        listOf: List<String>
    ): Observable<List<Uri>> {
        // Observable.create defers the work. UriLoader runs against the shared GalleryDataSource
        // only when someone subscribes, once per subscriber, with the folders, the data source's
        // MIME types, the extra string list and the paging values.
        return Observable.create(
            UriLoader(
                GalleryDataSource.getInstance(),
                arrayOf,
                GalleryDataSource.mimeTypes,
                listOf,
                page,
                pageSize,
            )
        )
    }

    override fun openGallery(activity: Activity, requestCode: Int) {
        // Unlike GalleryServiceImpl, this sets no options or click position extras.
        val intent = Intent(activity, GalleryActivity::class.java)
        activity.startActivityForResult(intent, requestCode)
    }
}
