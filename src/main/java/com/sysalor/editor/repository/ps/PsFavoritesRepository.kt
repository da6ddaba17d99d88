/*
 * Returns paged image Uris from one fixed folder by delegating to PsServiceWrap, passing
 * ANDROID_DATA_PATH as an extra path list, and shares one lazily created instance through the
 * companion object.
 */
package com.sysalor.editor.repository.ps

import android.net.Uri
import com.sysalor.component.service.ps.wrap.PsServiceWrap
import io.reactivex.Observable

class PsFavoritesRepository {
     fun getFavorites(page: Int, pageSize: Int): Observable<List<Uri>> =
        PsServiceWrap.getImageUriByFolder(
            arrayOf(
                "DCIM/RetouchLeap/ps/"
            ), page, pageSize, listOf(ANDROID_DATA_PATH)
        )

    companion object {
        const val ANDROID_DATA_PATH = "Android/Data/"

        private val lazyInstance: Lazy<PsFavoritesRepository> = lazy {
            PsFavoritesRepository()
        }

        // The first read creates the repository and every later read returns that same object.
        val instance: PsFavoritesRepository
            get() = lazyInstance.value
    }
}
