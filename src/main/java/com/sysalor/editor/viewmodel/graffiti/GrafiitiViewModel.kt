/*
 * Supplies graffiti material lists to the editor UI, delegating loading and persistence to
 * GraffitiRepository and restyling the returned beans in place. A key map records which items have
 * already been handed out, so later pages or theme queries drop items seen earlier. Retrieved
 * lists get a shared title colour, a renumbered theme description and corner shapes that join the
 * group visually. clearFrameMap must be called before reloading from scratch, or every earlier key
 * still filters items out.
 */
package com.sysalor.editor.viewmodel.graffiti

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.repository.graffiti.GraffitiRepository
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.getIndex
import io.reactivex.Observable
import java.util.regex.Pattern

class GrafiitiViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val DEFAULT_BG_COLOR = "#5edcdb"
        const val DEFAULT_BG_NAME = "#GF"
    }

    /**
     * Keys are themeId concatenated with the file name of the first material's pic URL. Values are
     * the index of the first item with that key within the list it was registered from, not a
     * position across lists.
     */
    private var graffitiHashMap: HashMap<String, Int> = HashMap()

    /**
     * 清空map
     */
    fun clearFrameMap() {
        graffitiHashMap.clear()
    }

    /**
     * Skips items whose themeId is null or empty and keeps the earlier index when a key repeats.
     * For example, two items with the same key at indexes 0 and 3 leave 0 stored.
     */
    fun addListFirstIndexToMap(list: List<MaterialDataItemBean>) {
        list.forEachIndexed { index, materialDataItemBean ->
            if (!materialDataItemBean.materialPackageBean?.themeId.isNullOrEmpty()) {
                val id = materialDataItemBean.materialPackageBean?.themeId + UrlUtil.getUrlFileName(materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.pic ?: "")
                if (!graffitiHashMap.containsKey(id)) {
                    graffitiHashMap[id] = index
                }
            }
        }
    }

    suspend fun updateListMaterialDataFreeDate(list: List<MaterialDataItemBean>?, materialDbBean: MaterialDataItemBean) {
        GraffitiRepository.instance.updateListMaterialDataFreeDate(list, materialDbBean)
    }

    suspend fun updatePhotoFrameData(it: MaterialDataItemBean) {
        GraffitiRepository.instance.updateMaterialDataFreeDate(it)
    }

    /**
     * 将原列表中的文件素材与其他项分开，追加newList后重新设置背景色、圆角和标题，
     * 再以 (其他项 + 素材) 的列表、第一个素材和最后一项的下标回调onComplete
     */
    fun resortGraffitiList(originList: List<MaterialDataItemBean>, newList: List<MaterialDataItemBean>, onComplete: (list: List<MaterialDataItemBean>, baseDbBean: MaterialDataItemBean, index: Int) -> Unit) {
        // realList gathers file-backed materials plus newList, and splitList keeps everything else
        // in its original order.
        val realList = ArrayList<MaterialDataItemBean>()
        val splitList = ArrayList<MaterialDataItemBean>()

        originList.forEach {
            var isSplit = true
            // An item goes to realList only when itemType is not 1 and its first material loads
            // from a file. Any other item goes to splitList.
            if (it.itemType != 1) {
                if (it.materialPackageBean?.materialBeans?.get(0)?.materialLoadSealed is MaterialLoadSealed.FileMaterial) {
                    realList.add(it)
                    isSplit = false
                }
            }
            if (isSplit) {
                splitList.add(it)
            }
        }
        realList.addAll(newList)

        if (realList.isNotEmpty()) {
            // This is the index of the last item in the combined list built below. For example, 2
            // split items and 3 real items give 4.
            val index = splitList.size + realList.size - 1
            val endDbBean = realList[0]
            val bgColor = realList[0].materialPackageBean?.materialBeans?.get(0)?.titleBgColor
                    ?: DEFAULT_BG_COLOR
            val bgName = realList[0].materialPackageBean?.materialBeans?.get(0)?.themeDescription
                    ?: DEFAULT_BG_NAME
            // Removes every digit so a numbered name can be renumbered. For example, "Spray12"
            // becomes "Spray", and the items then get "Spray" plus getIndex(1), getIndex(2) and so
            // on.
            val trimAllDigs = Pattern.compile("[\\d]").matcher(bgName).replaceAll("".trim())
            // Every real item takes the first item's colour and the renumbered name. Corners are
            // reset to NONE, so only the ends are changed below.
            realList.forEachIndexed { index, materialDataItemBean ->
                materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.titleBgColor = bgColor
                materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.NONE
                materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.themeDescription = StringBuilder(trimAllDigs).append(getIndex(index + 1)).toString()
            }
            // A single item is rounded on all sides. Otherwise the first is rounded on the left,
            // the last on the right, and the middle items stay square.
            if (realList.size == 1) {
                realList[0].materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.ALL
            } else {
                realList.first().materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.LEFT
                realList.last().materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.RIGHT
            }

            val list = ArrayList<MaterialDataItemBean>()
            list.addAll(splitList)
            list.addAll(realList)
            // When realList is empty, onComplete is never invoked.
            onComplete(list, endDbBean, index)
        }
    }

    fun getGraffitiFromAssets(): List<MaterialDataItemBean> {
        return GraffitiRepository.instance.getGraffitiFromAssets()
    }

    /**
     * Results are delivered through onResult rather than returned.
     */
    suspend fun getGraffitiBitmaps(materialPackageBean: MaterialDataItemBean, onResult: (bitmaps: List<Bitmap>) -> Unit) {
        GraffitiRepository.instance.getGraffitiBitmaps(materialPackageBean, onResult)
    }

    /**
     * Each page is filtered against the key map, so items already delivered, or any item with
     * itemType 1, are dropped. The survivors are registered, then styled in place with the same
     * colour, numbering and corner rules as resortGraffitiList. If nothing survives, the page is
     * mapped to an empty list.
     */
    fun getGraffitiMaterials(page: Int): Observable<List<MaterialDataItemBean>> {
        return GraffitiRepository.instance.getGraffitiMaterials(page)
                .map { list ->
                    val realList = list.filter {
                        val id = it.materialPackageBean?.themeId + UrlUtil.getUrlFileName(it.materialPackageBean?.materialBeans?.get(0)?.pic ?: "")
                        !graffitiHashMap.containsKey(id) && it.itemType != 1
                    }.toList()
                    if (realList.isEmpty()) {
                        ArrayList<MaterialDataItemBean>()
                    } else {
                        // Registering here, inside the map step, means the next page fetched
                        // filters out this page's items.
                        addListFirstIndexToMap(realList)
                        val bgColor = realList[0].materialPackageBean?.materialBeans?.get(0)?.titleBgColor
                                ?: DEFAULT_BG_COLOR
                        val bgName = realList[0].materialPackageBean?.materialBeans?.get(0)?.themeDescription
                                ?: DEFAULT_BG_NAME
                        val trimAllDigs = Pattern.compile("[\\d]").matcher(bgName).replaceAll("".trim())
                        realList.forEachIndexed { index, materialDataItemBean ->
                            materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.titleBgColor = bgColor
                            materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.NONE
                            materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.themeDescription =
                                    StringBuilder(trimAllDigs).append(getIndex(index + 1)).toString()
                        }

                        if (realList.size == 1) {
                            realList[0].materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.ALL
                        } else {
                            realList.first().materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.LEFT
                            realList.last().materialPackageBean?.materialBeans?.get(0)?.cornerType = CornerType.RIGHT
                        }

                        realList
                    }
                }
    }

    /**
     * Applies the same duplicate and itemType filter to items loaded for one theme and registers
     * the survivors. It returns null when the repository returns null, but no styling is applied.
     */
    suspend fun getMaterialDataItemByThemeId(themeId: String): List<MaterialDataItemBean>? {
        val list = GraffitiRepository.instance.getMaterialDateItemByThemeId(themeId)?.filter {

            val id = it.materialPackageBean?.themeId + UrlUtil.getUrlFileName(it.materialPackageBean?.materialBeans?.get(0)?.pic ?: "")
            !graffitiHashMap.containsKey(id) && it.itemType != 1
        }?.toList()

        // A null result registers nothing.
        addListFirstIndexToMap(list ?: ArrayList())
        return list
    }
}
