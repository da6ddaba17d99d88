/*
 * Supplies ViewModels built around one ReplaceBgDataInterface; create ignores modelClass and
 * always returns a ReplaceBgDataViewModel cast to the requested type.
 */
package com.sysalor.editor.viewmodel.bg

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sysalor.editor.repository.bg.ReplaceBgDataInterface

class ReplaceBgViewModelFactory(
    var replaceBgDataInterface: ReplaceBgDataInterface
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReplaceBgDataViewModel(
            replaceBgDataInterface
        ) as T
    }
}
