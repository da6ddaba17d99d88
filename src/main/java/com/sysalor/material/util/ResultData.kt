/*
 * Holds the process-wide selection made in the material center. Each package is kept once per
 * themeId, with the latest added at the end and the category it was chosen under. Callers read the
 * last package as the result; clearResultData empties both collections together.
 */
package com.sysalor.material.util

import com.sysalor.material.MaterialManager
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.service.MaterialCenterLocalDataRepository

object ResultData {
    /**
     * 素材结果数据
     */
    var data: MutableList<MaterialPackageBean> = mutableListOf()
    /*
    * 真正应该发送的meterialChangeStatus
    * */
    var statusList :HashMap<String, Int> = hashMapOf()

    /**
     * 添加数据
     *
     * @param bean 数据bean
     */
    fun addResultData(categoryId: Int, bean: MaterialPackageBean?) {
        // A package whose themeId is already held is removed and re-added. Reselecting therefore
        // moves it to the end and refreshes its category. A null bean changes nothing but still
        // logs.
        bean?.let {bean->
            data.find {
                it.themeId == bean.themeId
            }?.apply {
                data.remove(this)
                statusList.remove(this.themeId)
            }
            data.add(bean)
            statusList[bean.themeId] = categoryId
        }
        data.forEach {
            log("ResultData", "${it.themeId} ${it.themePackageDescription}")
        }
    }

    /*
    * 显示的数据
    * */
    fun getMaterialRequestData() :MaterialRequestData {
        // Requires at least one added package, since last() throws on an empty list.
        val bean = data.last()
        val categoryId = bean.categoryId ?: 0
        val themeId = bean.themeId
        val themePackageId = bean.themePackageId
        val materialId = bean.materialBeans?.get(0)?.id ?: ""
        val path = bean.materialBeans?.get(0)?.pic ?: ""
        return MaterialRequestData(categoryId, themeId, themePackageId, materialId, path, false)
    }

    fun clearResultData() {
        data.clear()
        statusList.clear()
    }

    fun needChangeStatusToUpdate() : Boolean {
        // True once packages from two or more distinct themeIds are held.
        return statusList.size > 1
    }
    fun updateMaterialChangeStatusToUpdate() {
        // Posts a restore-default change first, then an update for the current result's first
        // category id, or 0 when there is none.
        val lastCatId = MaterialManager.instance.materialResult?.categoryIds?.get(0)?: 0//最后点的那个分类id
        MaterialCenterLocalDataRepository.getInstance().postMaterialChange(MaterialChangeStatus.NormalStatus())
        MaterialCenterLocalDataRepository.getInstance().postMaterialChange(MaterialChangeStatus.UpdateStatus(lastCatId))
    }

}
