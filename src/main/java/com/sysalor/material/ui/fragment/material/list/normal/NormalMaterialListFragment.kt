/*
 * Supplies one page of rows for the default material list. It asks the package repository for
 * theme packages of the configured type, turns each into a list row, and emits them together as a
 * single list.
 */
package com.sysalor.material.ui.fragment.material.list.normal

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import io.reactivex.Observable
import material.repository.MaterialListToObservable
import material.repository.MaterialPackageRepository
import material.repository.mapper.MaterialEntityMapper
import material.repository.mapper.MaterialPackageFilter

class NormalMaterialListFragment: BaseMaterialCenterListFragment() {

    /**
     * Asks for 6 packages per page. With no options or no type API set, the type sent is an empty
     * string. toList collects the page into one emission, so an empty page still yields one empty
     * list.
     */
    override fun fetchMaterials(pageNumber: Int): Observable<MutableList<MaterialCenterMutipleEntity>> {
        val typeApi = options?.materialTypeApi ?: ""
        // Packages without materials are dropped; each remaining package becomes one row.
        return MaterialPackageRepository.getInstance().loadThemePackages(typeApi, pageNumber, 6)
            .flatMap(MaterialListToObservable)
            .filter(MaterialPackageFilter)
            .map(MaterialEntityMapper)
            .toList()
            .toObservable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
