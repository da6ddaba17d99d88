package com.sysalor.editor.repository.bg

import android.graphics.Bitmap
import com.sysalor.editor.bean.bg.BgBean
import q.a.l

interface ReplaceBgDataInterface {
    fun getData(type: String, page: Int, pageSize: Int): l<MutableList<BgBean>>
    /**
     * Either bitmap in the pair may be null, so callers check each one.
     */
    suspend fun getBitmap(item: BgBean): Pair<Bitmap?, Bitmap?>
}
