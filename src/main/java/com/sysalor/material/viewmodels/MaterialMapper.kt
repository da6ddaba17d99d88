package com.sysalor.material.viewmodels

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.repositorys.material.MaterialDbRepository
import io.reactivex.functions.Function

object MaterialMapper {
    /**
     * Marks each row's package as downloaded when a package with its themeId is stored locally.
     * Runs the database lookups on the calling (io) thread.
     */
    val mapper = Function<MutableList<MaterialCenterMutipleEntity>, MutableList<MaterialCenterMutipleEntity>> { entities ->
        entities.forEach { entity ->
            entity.materialPackageBean?.let {
                it.isDownload = MaterialDbRepository.getInstance().queryPackagesByThemeId(it.themeId).isNotEmpty()
            }
        }
        entities
    }
}
