package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.repository.ColorRepository

class ColorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read from the repository on every access; this view model caches nothing.
     */
    val colors: MutableList<ColorBean>?
        get() = ColorRepository.getInstance().colors
}
