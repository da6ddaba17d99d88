/*
 * Exposes font operations by delegating to FontDataRepository. getDownloadFonts returns the
 * repository's font Observable unchanged, and updateMaterialFreeDate runs the repository's
 * free-date update for one font on Dispatchers.IO.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.repository.FontDataRepository
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FontViewModel(application: Application) : AndroidViewModel(application) {
    fun getDownloadFonts(): Observable<MutableList<FontListItemBean>> {
        return FontDataRepository.instance.getFonts()
    }

    suspend fun updateMaterialFreeDate(bean: FontListItemBean) {
        withContext(Dispatchers.IO) {
            FontDataRepository.instance.updateMaterialFreeDate(bean)
        }
    }
}
