/*
 * Exposes the sticker function list and paged gallery sticker images through repository
 * singletons, without holding any state of its own.
 */
package com.sysalor.editor.viewmodel.sticker

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.sysalor.editor.bean.sticker.StickerFunBean
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.repository.sticker.StickerGalleryRepository
import com.sysalor.editor.repository.sticker.StickerRepository

import io.reactivex.Observable

class StickerViewModel(
    application: Application,
) : AndroidViewModel(application) {

    fun getFunList(): MutableList<StickerFunBean> {
        return StickerRepository.getInstance().getFunList()
    }

    /**
     * Only the fixed materials folder path is searched; page and pageSize pass through unchanged
     * to the repository.
     */
    fun getGalleryStickers(page: Int, pageSize: Int): Observable<MutableList<StickerImageItemBean>> {
        return StickerGalleryRepository.getInstance()
            .getAppMaterialsImage(arrayOf("DCIM/RetouchLeap/Materials/"), page, pageSize)
    }
}
