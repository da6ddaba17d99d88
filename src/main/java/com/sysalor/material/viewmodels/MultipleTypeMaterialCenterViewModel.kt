package com.sysalor.material.viewmodels

import androidx.lifecycle.ViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.repositorys.management.ManagementDataRepository
import io.reactivex.Observable
import material.repository.MaterialPackageRepository

class MultipleTypeMaterialCenterViewModel : ViewModel() {

    /**
     * The distinct category ids of the first page (up to 50 packages) of [materialTypeApi], in
     * order of first appearance.
     */
    fun getCategoryIds(materialTypeApi: String): Observable<ArrayList<Int>> {
        return MaterialPackageRepository.getInstance()
            .loadThemePackages(materialTypeApi, 1, 50)
            .map { packages -> ArrayList(packages.mapNotNull { it.categoryId }.distinct()) }
    }

    /**
     * One option per manageable material group (backgrounds, frames, stickers, ...).
     */
    fun getAllManageMaterialOptions(): List<MaterialOptions> {
        return ManagementDataRepository.instance.getDefaultOptions()
    }
}
