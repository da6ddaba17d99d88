/*
 * Provides one lazily created entry point to local material data. It hands out the plain and
 * RxJava-based readers and exposes the repository's change LiveData. observeMaterialChange filters
 * those change events by category id and change type. When an event matches, it runs the caller's
 * callback and then posts a normal status through the same repository.
 */
package com.sysalor.material.data.local

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.sysalor.material.service.MaterialCenterLocalDataRepository
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialChangeStatus

class MaterialLocalData {
    companion object {
        private val instance: Lazy<MaterialLocalData> = lazy { MaterialLocalData() }

        @JvmStatic
        fun getInstance() = this.instance.value
    }

    /**
     * 普通本地数据
     */
    val normalData: MaterialLocalDataByNormal
        get() = MaterialLocalDataByNormal.getInstance()

    /**
     * Observable本地数据
     */
    val observableData: MaterialLocalDataByObservable
        get() = MaterialLocalDataByObservable.instance.value

    /**
     * 素材变化状态的LiveData
     */
    val changeStatusLiveData: LiveData<MaterialChangeStatus>
        get() = MaterialCenterLocalDataRepository.getInstance().materialChangeLiveData

    fun observeMaterialChange(owner: LifecycleOwner, materialCategoryIds: Array<MaterialCategory>, changeStatus: Array<Int>, function: () -> Unit) {
        val cs = materialCategoryIds.map { it.categoryid }
        this.changeStatusLiveData.observe(owner,  Observer<MaterialChangeStatus> { status ->
            status?.let {
                // Both filters must match. For example, with categories whose ids are 3 and 5 and
                // changeStatus [1], only an event with categoryId 3 or 5 and type 1 fires the
                // callback.
                if (cs.contains(it.categoryId) && changeStatus.contains(it.type)) {
                    function.invoke()
                    // This posts to the same LiveData, so every observer, this one included, then
                    // receives the normal status.
                    this.postNormalChange()
                }
            }
        })
    }

    fun postNormalChange() {
        MaterialCenterLocalDataRepository.getInstance().postMaterialChange(MaterialChangeStatus.NormalStatus())
    }

    fun updateFreeData(themeId: String, pic: String) {
        MaterialCenterLocalDataRepository.getInstance().updateMaterialFreeData(themeId, pic)
    }
}
