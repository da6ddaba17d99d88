package com.sysalor.material.ui.fragment.material.list.normal

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import material.repository.MaterialPackageRepository
import material.repository.mapper.MaterialEntityListMapper
import material.repository.mapper.MaterialEntityMapper
import material.repository.mapper.MaterialPackageFilter
import material.repository.mapper.MaterialPackageFlatMapper
import material.viewmodel.MaterialCenterListMapper
import q.a.l

class NormalMaterialListFragment: BaseMaterialCenterListFragment() {

    /**
     * Loads one page of six packages for the configured type API; a missing type API is sent as an
     * empty string.
     */
    override fun fetchMaterials(pageNumber: Int): l<List<MaterialCenterMutipleEntity>> {
        // Throws when materialViewModel is null, because let then yields null and the trailing !!
        // rejects it.
        return materialViewModel?.let {
            val typeApi = options?.materialTypeApi ?: ""
            MaterialPackageRepository.getInstance().getMaterialPackages(typeApi, pageNumber, 6)
                .i(MaterialPackageFlatMapper.INSTANCE, false, Int.MAX_VALUE)
                .g(MaterialPackageFilter.INSTANCE)
                .o(MaterialEntityMapper.INSTANCE)
                .z()
                .e(MaterialEntityListMapper.INSTANCE)
                .j()
                .o(MaterialCenterListMapper.INSTANCE)
        }!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
