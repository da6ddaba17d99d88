/*
 * Hands the image function list from the ImageRepository singleton straight to callers, with no
 * filtering or ordering.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.ImageFunBean
import com.sysalor.editor.repository.ImageRepository

class ImageViewModel(application: Application) : AndroidViewModel(application) {
    fun getFunList(): MutableList<ImageFunBean> {
        return ImageRepository.getInstance().getFunList()
    }
}
