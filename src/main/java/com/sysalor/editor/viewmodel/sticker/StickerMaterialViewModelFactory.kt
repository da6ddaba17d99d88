/*
 * Builds StickerMaterialViewModel with its tab and application, since it cannot be made without
 * arguments; create ignores modelClass and casts unchecked.
 */
package com.sysalor.editor.viewmodel.sticker

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.sysalor.editor.bean.sticker.StickerTabBean

class StickerMaterialViewModelFactory(
    var stickerTabBean: StickerTabBean,
    var application: Application
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StickerMaterialViewModel(stickerTabBean, application) as T
    }
}
