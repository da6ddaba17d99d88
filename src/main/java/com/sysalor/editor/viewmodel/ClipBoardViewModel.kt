/*
 * Serves clipboard backgrounds and photo frames. Background pages come from
 * ClipboardBackgroundRepository and are deduplicated by theme id against a map kept across calls.
 * Photo frames are fetched, downloaded and rendered into bitmaps on the IO dispatcher. The update
 * methods refresh an item's free period from MaterialLocalData. Without clearMap, a reload drops
 * every theme already recorded.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.ClipboardFunBean
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.OutlineItemBean
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.ClipboardRepository
import com.sysalor.editor.repository.clipboard.ClipboardBackgroundRepository
import com.sysalor.editor.repository.clipboard.ClipboardPhotoFrameRepository
import com.sysalor.editor.util.toBean
import com.sysalor.editor.view.editor.util.FrameUtil
import com.sysalor.material.data.local.MaterialLocalData
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClipBoardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * assets 背景列表
     */
    val assetsBackgroundList: List<BackgroundItemBean>

    init {
        // The reference is taken once at construction, not re-read on each access.
        assetsBackgroundList = ClipboardBackgroundRepository.instance.assetsBackgroundDatas
    }

    /**
     * 默认背景列表
     */
    fun bgDefaultList(): MutableList<BackgroundItemBean> {
        return ClipboardBackgroundRepository.instance.getBackgroundDefaultItem()
    }

    /**
     * Maps each theme id to the index at which it was first recorded. Both background loaders add
     * to it and only clearMap empties it, so a theme seen once is filtered out of every later
     * page.
     */
    private var backgroundItemMap = HashMap<String, Int>()

    fun clearMap() {
        backgroundItemMap.clear()
    }

    fun getPhotoFrameDataLists(categoryId: Int): Observable<MutableList<MaterialDataItemBean>> {
        return ClipboardPhotoFrameRepository.getInstance().getServiceMaterialDatas(categoryId, "Edit_Clipboard_Frame")
    }

    fun getBackgroundDataLists(categoryId: Int): Observable<List<BackgroundItemBean>> {
        return ClipboardBackgroundRepository.instance.getLocalBackgroundDataList(categoryId)
            .map {
                // Walks backwards so removals don't shift indices still to visit. When a seen
                // theme is removed, a line entry that slides into its slot goes too. For example,
                // [A, line, B] with A already seen becomes [B].
                for (index in it.size - 1 downTo 0) {
                    val element = it[index]
                    if (backgroundItemMap.containsKey(element.themeId)) {
                        it.removeAt(index)
                        if (index < it.size && it[index].itemType == BackgroundItemBean.ITEM_TYPE_LINE) {
                            it.removeAt(index)
                        }
                    }
                }
                // Records the surviving themes, using indices taken after the removals, so that
                // later pages skip them.
                it.forEachIndexed { index, bean ->
                    if (!bean.themeId.isNullOrEmpty()) {
                        if (!backgroundItemMap.containsKey(bean.themeId)) {
                            backgroundItemMap[bean.themeId!!] = index
                        }
                    }
                }
                // A page left with only a single line entry is returned empty.
                if (it.size == 1 && it[0].itemType == BackgroundItemBean.ITEM_TYPE_LINE) {
                    it.removeAt(0)
                }
                it
            }
    }

    /**
     * Records the returned theme ids in the same map, so these themes are filtered out of later
     * getBackgroundDataLists pages until clearMap is called.
     */
    suspend fun getBackgroundListByThemeId(themeId: String): List<BackgroundItemBean> {
        return withContext(Dispatchers.IO) {
            ClipboardBackgroundRepository.instance.getBackgroundMaterialsByThemeId(themeId)
                .onEachIndexed { index, data ->
                    data.let { bean ->
                        if (!bean.themeId.isNullOrEmpty()) {
                            if (!backgroundItemMap.containsKey(bean.themeId)) {
                                backgroundItemMap[bean.themeId!!] = index
                            }
                        }
                    }
                }
        }

    }

    fun downloadPhotoFrame(materialDataItemBean: MaterialDataItemBean): Observable<Int> {
        return ClipboardPhotoFrameRepository.getInstance().downloadPhotoFrame(materialDataItemBean)
    }

    /**
     * The repository lookup runs on the IO dispatcher; the pair and either of its sides may be
     * null.
     */
    suspend fun getFrameInfoBean(bean: MaterialDataItemBean): Pair<String?, FrameInfoBean?>? {
        return withContext(Dispatchers.IO) {
            ClipboardPhotoFrameRepository.getInstance().getFrameInfoBean(bean)
        }
    }

    /**
     * Builds the frame foreground at the given canvas size from the frame folder and its info;
     * null when it cannot be built.
     */
    suspend fun getFrameBitmap(folderPath: String, frameInfoBean: FrameInfoBean, width: Int, height: Int): Bitmap? {
        return withContext(Dispatchers.IO) {
            FrameUtil.createFrame(getApplication(), width, height, folderPath, frameInfoBean)
        }
    }

    /**
     * Refreshes the stored free data for this theme and picture, then copies the first stored
     * material's free period back onto the item, so the caller sees it without reloading.
     */
    suspend fun updateBackgroundData(backgroundItemBean: BackgroundItemBean) {
        withContext(Dispatchers.IO) {
            val pic = backgroundItemBean.materialDbBean?.pic ?: ""
            val themeId = backgroundItemBean.themeId
            MaterialLocalData.getInstance().updateFreeData(themeId, pic)
            val materialPackageBean = MaterialLocalData.getInstance().normalData.getPackageJson(themeId, pic).toBean(MaterialPackageBean::class.java)
            if (materialPackageBean != null) {
                val materialBean = materialPackageBean.materialBeans?.get(0)
                if (materialBean != null) {
                    backgroundItemBean.materialDbBean?.freePeriodDate = materialBean.freePeriodDate
                }
            }

        }
    }

    /**
     * Same refresh for a frame, except that the stored package is looked up by theme id alone and
     * the period is written onto the item's own first material.
     */
    suspend fun updatePhotoFrameData(materialDataItemBean: MaterialDataItemBean) {
        withContext(Dispatchers.IO) {
            val materialPackageBean = materialDataItemBean.materialPackageBean
            val pic = materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
            MaterialLocalData.getInstance().updateFreeData(materialPackageBean?.themeId ?: "", pic)
            val materialPackageItem = MaterialLocalData.getInstance().normalData.getPackageJson(materialPackageBean?.themeId ?: "").toBean(MaterialPackageBean::class.java)
            if (materialPackageItem != null) {
                val materialBean = materialPackageItem.materialBeans?.get(0)
                if (materialBean != null) {
                    materialPackageBean?.materialBeans?.get(0)?.freePeriodDate = materialBean.freePeriodDate
                }
            }
        }
    }

    /**
     * These are custom getters, so each read asks the repository again.
     */
    val funList: List<ClipboardFunBean>
        get() = ClipboardRepository.getInstance().getFunList()

    val outlineList: List<OutlineItemBean>
        get() = ClipboardRepository.getInstance().getOutlineList()
}
