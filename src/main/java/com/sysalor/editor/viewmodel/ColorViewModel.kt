package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.repository.ColorRepository

class ColorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read from the repository on every call; this view model caches nothing.
     */
    fun getColors(): MutableList<ColorBean> {
        return ColorRepository.getInstance().getColors()
    }
}
