package app.viewmodel.misc

import androidx.lifecycle.ViewModel
import com.prirara.retouch.bean.language.LanguageBean
import com.prirara.retouch.repositorys.language.LanguageRepository

class MiscViewModel : ViewModel() {

    /**
     * The languages offered in settings, with the current one selected; empty when the list can't
     * be read.
     */
    suspend fun getLanguages(): List<LanguageBean> = LanguageRepository().getLanguages().orEmpty()
}
