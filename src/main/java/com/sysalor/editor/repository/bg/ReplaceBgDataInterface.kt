package com.sysalor.editor.repository.bg

import android.graphics.Bitmap
import com.sysalor.editor.bean.bg.BgBean
import io.reactivex.Observable

interface ReplaceBgDataInterface {
    fun getData(type: String, page: Int, pageSize: Int): Observable<List<BgBean>>
    /**
     * The second (foreground) bitmap may be null; a null result means nothing could be loaded.
     */
    suspend fun getBitmap(item: BgBean): Pair<Bitmap, Bitmap?>?
}
