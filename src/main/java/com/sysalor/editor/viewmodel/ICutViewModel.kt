package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import io.reactivex.Observable

public open class ICutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The Observable cutout may emit null, and tlSmartCutKt returns null when there is no cutout
     * service or it gives no result.
     */
    fun tlSmartCut(selectedBitmap: Bitmap): Observable<Bitmap?> {
        return AIServiceWrap.cutout(selectedBitmap)
    }

    suspend fun tlSmartCutKt(bitmap: Bitmap): Bitmap? {
        return AIServiceWrap.cutoutKt(bitmap)
    }

}
