/*
 * Loads frame materials through FrameRepository and hands them to the UI, either as RxJava streams
 * or as suspend results run on the IO dispatcher. A shared frameMap records each theme id the view
 * model has already shown. Every list-loading method adds its themes to that map.
 * getLocalFrameLists also drops items whose theme is already in the map, so themes loaded first by
 * id are not shown twice, and clearFrameMap resets this. getFrameData picks the loader from the
 * item's category id and passes the result to the callback that matches.
 */
package com.sysalor.editor.viewmodel.frame

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.repository.frame.FrameRepository
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FrameViewModel : ViewModel() {

    /**
     * Only the keys are read elsewhere. The value is the index within whichever list first
     * registered that theme.
     */
    private var frameMap = HashMap<String, Int>()

    // Remembers, per theme id, the index of the first item of that theme in the list
    private fun addListFirstIndexToMap(list: List<MaterialDataItemBean>) {
        list.forEachIndexed { index, materialDataItemBean ->
            materialDataItemBean.materialPackageBean?.themeId?.let {
                // The first occurrence wins and empty ids are skipped, so themes [A, A, B] give
                // A→0 and B→2.
                if (it.isNotEmpty() && !frameMap.containsKey(it)) {
                    frameMap[materialDataItemBean.materialPackageBean!!.themeId] = index
                }
            }
        }
    }

    fun clearFrameMap() {
        frameMap.clear()
    }

    fun normalFrameItems() = FrameRepository.getInstance().assetsFrame()



    /**
     * The filtering runs on the IO scheduler and the result is delivered on the main thread.
     */
    fun getLocalFrameLists(type: Int): Observable<MutableList<MaterialDataItemBean>> =
        FrameRepository.getInstance().getLocalFrameLists(type)
            .map {
                // Walking backwards means removals never shift indices that have not been visited
                // yet.
                var i = it.size - 1
                while (i >= 0) { // 为了防止重复的数据显示
                    it[i].materialPackageBean?.let { materialPackageBean ->
                        if (frameMap.containsKey(materialPackageBean.themeId)) {
                            it.removeAt(i)
                            // After the removal, the item now at i is the one that followed; an
                            // itemType 1 item there is removed with it. For [X(theme A), Y(type
                            // 1)] with A already mapped, the list becomes empty.
                            if (i < it.size) {
                                val nextItem = it[i]
                                if (nextItem.itemType == 1) {
                                    it.removeAt(i)
                                }
                            }
                        }
                    }
                    i--
                }
                // Registers the surviving themes, with indices taken from the filtered list.
                addListFirstIndexToMap(it)
                // A lone itemType 1 item left with nothing else is dropped.
                if (it.size == 1 && it[0].itemType == 1) {
                    it.removeAt(0)
                }
                return@map if (it.isEmpty()) {
                    arrayListOf()
                } else {
                    it
                }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    /**
     * A null themeId is passed to the repository as an empty string, and any list returned is
     * registered in frameMap.
     */
    suspend fun getLocalFrameByThemeId(themeId: String?) = withContext(Dispatchers.IO) {
        FrameRepository.getInstance().getLocalFrameByThemeId(themeId ?: "")?.apply {
            addListFirstIndexToMap(this)
        }
    }

    /**
     * Unlike getLocalFrameLists, no schedulers are set, so the work runs on the subscriber's
     * thread.
     */
    fun getLocalFrameByThemeIdObservable(themeId: String): Observable<MutableList<MaterialDataItemBean>> =
        FrameRepository.getInstance().getLocalFrameByThemeIdObservable(themeId)
            .map {
                addListFirstIndexToMap(it)
                return@map it
            }

    suspend fun getFrameData(
        materialDataItem: MaterialDataItemBean?,
        frameInfoCallback: ((String, FrameInfoBean) -> Unit)? = null,
        templateFrameInfoCallback: ((String, TemplateBean) -> Unit)? = null,
        colorfulFrameBitmap: ((frameBitmap: Bitmap?) -> Unit)? = null
    ) {
        // A null item or any other category does nothing.
        when (materialDataItem?.materialPackageBean?.categoryId) {
            MaterialCategory.Frame.categoryid -> {
                getAutoFrameInfoData(materialDataItem)?.let {
                    // The callback only fires when both parts of the pair are non-null.
                    if (it.first != null && it.second != null) {
                        frameInfoCallback?.invoke(it.first!!, it.second!!)
                    }
                }
            }
            MaterialCategory.TEMPLATE_FRAME.categoryid -> {
                getTemplateFrameInfoData(materialDataItem)?.let {
                    if (it.first != null && it.second != null) {
                        templateFrameInfoCallback?.invoke(it.first!!, it.second!!)
                    }
                }
            }
            MaterialCategory.COLORFUL_FRAME.categoryid -> {
                // The callback only fires with a non-null bitmap.
                getColorfulFrameBitmap(materialDataItem)?.let {
                    colorfulFrameBitmap?.invoke(it)
                }
            }
        }
    }

    suspend fun getAutoFrameInfoData(materialDataItemBean: MaterialDataItemBean?) = withContext(Dispatchers.IO) {
        FrameRepository.getInstance().getAutoFrameData(materialDataItemBean)
    }

    // 异形边框数据
    suspend fun getColorfulFrameBitmap(materialDataItemBean: MaterialDataItemBean?) = withContext(Dispatchers.IO) {
        FrameRepository.getInstance().getColorFrameBitmap(materialDataItemBean)
    }

    suspend fun getTemplateFrameInfoData(materialDataItemBean: MaterialDataItemBean?) = withContext(Dispatchers.IO) {
        FrameRepository.getInstance().getTemplateFrameData(materialDataItemBean)
    }


    /**
     * A null item is skipped.
     */
    suspend fun updateMaterialFreeDate(materialDataItemBean: MaterialDataItemBean?) {
        withContext(Dispatchers.IO) {
            materialDataItemBean?.let { ServiceMaterialRepository.instance.updateMaterialFreeDate(it) }
        }
    }

}
