package shared.core.material.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.sysalor.material.MaterialManager
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import io.reactivex.Observable

/**
 * Material center detail page: downloads the shown package and tells whether it is stored.
 */
class DetailViewModel : ViewModel() {

    /**
     * Downloads the package; emits progress 0..100 and completes when it is stored.
     */
    fun downloadTheme(bean: MaterialPackageBean): Observable<Int>? {
        val config = Config().apply {
            analPrefix = MaterialManager.instance.analPrefix
        }
        return MaterialDownloadManager.Builder()
            .setConfig(config)
            .setMaterialPackageBean(bean)
            .startDownload()
    }

    /**
     * The stored package of [themeId], or null while it is not downloaded.
     */
    fun getThemeLiveData(themeId: String): LiveData<MaterialPackageBean?> =
        Transformations.map(MaterialDbRepository.getInstance().observePackagesByThemeId(themeId)) {
            it.firstOrNull()
        }
}
