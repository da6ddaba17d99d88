/*
 * Wraps a ReplaceBgDataInterface: background lists come straight from its getData, and bitmaps are
 * loaded on Dispatchers.Default. It keeps no state of its own, so each call depends only on the
 * injected interface.
 */
package com.sysalor.editor.viewmodel.bg

import android.graphics.Bitmap
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.repository.bg.ReplaceBgDataInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.ViewModel
import io.reactivex.Observable

class ReplaceBgDataViewModel(var replaceBgDataInterface: ReplaceBgDataInterface) : ViewModel() {

    fun getData(
        api: String,
        offset: Int,
        limit: Int
    ): Observable<List<BgBean>> {
        return replaceBgDataInterface.getData(api, offset, limit)
    }

    suspend fun getBitmap(bgBean: BgBean): Pair<Bitmap, Bitmap?>? {
        return withContext(Dispatchers.Default) {
            // Whatever pair the interface builds, or null, is returned unchanged.
            replaceBgDataInterface.getBitmap(bgBean)
        }
    }
}
