/*
 * Passes adjustment functions, colours and colour channels straight through from repository
 * singletons, with no caching. getAdjustFunList is a suspend function, so it needs a coroutine,
 * while the other two return synchronously.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.AdjustFunBean
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.bean.ColorChannelBean
import com.sysalor.editor.repository.AdjustRepository
import com.sysalor.editor.repository.ColorRepository

class AdjustViewModel(application: Application) : AndroidViewModel(application) {

    suspend fun getAdjustFunList(): List<AdjustFunBean> {
        return AdjustRepository.getInstance().getAdjustFunList()
    }

    fun getColors(): List<ColorBean> {
        return ColorRepository.getInstance().getColors()
    }

    fun getColorChannels(): List<ColorChannelBean> {
        return AdjustRepository.getInstance().getColorChannels()
    }
}
