/*
 * Singleton repository that supplies frame picker lists and loads the data for a chosen frame.
 * Lists come either from ServiceMaterialRepository queries over the local frame categories or from
 * assets folders scanned by assetsFrame and assetstestFrame. Each asset list holds a "none" item,
 * a divider, one entry per folder and a closing divider. getTemplateFrameData, getAutoFrameData
 * and getColorFrameBitmap each start from the first material bean of a chosen item and turn it
 * into a TemplateBean, a FrameInfoBean or a decoded Bitmap, returning null when the data is
 * missing.
 */
package com.sysalor.editor.repository.frame

import android.graphics.Bitmap
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.extensions.toFile
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.repository.clipboard.ClipboardPhotoFrameRepository
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.material.util.MaterialCategory
import com.google.gson.Gson
import java.io.File
import io.reactivex.Observable

class FrameRepository {
    companion object {
        private val instance = lazy { FrameRepository() }
        fun getInstance() = instance.value
    }


    /**
     * Builds the "no frame" entry that opens both asset lists. Its themeId, id and pic are all
     * "none", it starts selected, and its preview loads from a drawable resource rather than a
     * file.
     */
    fun getNoneFrameItem(): MaterialDataItemBean {

        val title = BaseContext.instance.getString(R.string.art_filter_origin)

        val materialPackageBean = MaterialPackageBean().apply {
            themeId = "none"
            isDownload = true
            materialBeans = arrayListOf(MaterialDbBean().apply {
                titleBgColor = "#FFFFFF"
                themeDescription = title
                id = "none"
                isSelect = true
                cornerType = CornerType.ALL
                pic = "none"
                materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_filter_original_n)
            })
        }

        return MaterialDataItemBean(
            2,
            materialPackageBean,
            false
        )
    }


    /**
     * 获取本地边框列表
     */
    fun getLocalFrameLists(id: Int): Observable<MutableList<MaterialDataItemBean>> {

        // Queries local materials under the given id across the three frame categories: Frame,
        // TEMPLATE_FRAME and COLORFUL_FRAME.
        return ServiceMaterialRepository.instance.getLocalMaterialDatas(

            id,
            arrayOf(
                MaterialCategory.Frame,
                MaterialCategory.TEMPLATE_FRAME,
                MaterialCategory.COLORFUL_FRAME
            )

        )
    }

    /**
     * 获取本地边框列表
     */
    suspend fun getLocalFrameByThemeId(themeId: String): List<MaterialDataItemBean>? {

        return ServiceMaterialRepository.instance.getMaterialItemByThemeId(themeId)
    }

    fun getLocalFrameByThemeIdObservable(themeId: String): Observable<MutableList<MaterialDataItemBean>> {

        return ServiceMaterialRepository.instance.getMaterialItemByThemeIdObservable(themeId)
    }

    /**
     * 获取assets 边框列表
     */
    fun assetsFrame(): List<MaterialDataItemBean> {
        val list = mutableListOf<MaterialDataItemBean>()
        // Each asset subfolder of editorFrame becomes a path such as "editorFrame/x". A null
        // listing gives an empty list, so only the none item and two dividers are returned.
        val fontList = BaseContext.instance.context.assets
            .list("editorFrame")?.map { "editorFrame/$it" } ?: emptyList()

        list.add(getNoneFrameItem())
        list.add(MaterialDataItemBean.LineItem())

        fontList.forEachIndexed { index, any ->
            val id = any + "/icon.webp"
            val materialPackageBean = MaterialPackageBean().apply {
                themePackageDescription = ""
                themeId = id
                categoryId = MaterialCategory.Frame.categoryid
                isDownload = true
                materialBeans = arrayListOf(MaterialDbBean().apply {
                    titleBgColor = "#5edcdb"
                    categoryId = MaterialCategory.Frame.categoryid
                    // Titles are numbered from 1, so the folder at index 2 gets "SP" followed by
                    // getIndex(3).
                    themeDescription = "SP${getIndex(index + 1)}"
                    materialLoadSealed = MaterialLoadSealed.AssetsMaterial(id)
                    // The corner style depends on the item's position within the full folder list
                    // and is worked out by getCornerType.
                    cornerType = getCornerType(index, fontList)
                    this.id = id
                    // pic points at the 素材 subfolder. Because the path contains "editorFrame",
                    // ClipboardPhotoFrameRepository reads FrameInfo.json from assets there.
                    pic = "$any/素材"
                })
            }
            list.add(MaterialDataItemBean(2, materialPackageBean, false))
        }

        list.add(MaterialDataItemBean.LineItem())

        return list
    }


    /**
     * 获取assets 边框列表
     */
    fun assetstestFrame(): List<MaterialDataItemBean> {
        val list = mutableListOf<MaterialDataItemBean>()
        // Same layout as assetsFrame, but it scans testframe, tags items as TEMPLATE_FRAME and
        // uses img.webp as the preview.
        val fontList = BaseContext.instance.context.assets.list("testframe")?.map { "testframe/$it" } ?: emptyList()

        list.add(getNoneFrameItem())
        list.add(MaterialDataItemBean.LineItem())

        fontList.forEachIndexed { index, any ->
            val id = "${any}/img.webp"
            val materialPackageBean = MaterialPackageBean().apply {
                themePackageDescription = ""
                themeId = id
                categoryId = MaterialCategory.TEMPLATE_FRAME.categoryid
                isDownload = true
                materialBeans = arrayListOf(MaterialDbBean().apply {
                    titleBgColor = "#5edcdb"
                    categoryId = MaterialCategory.TEMPLATE_FRAME.categoryid
                    // The title is the whole folder path followed by the 1-based index, e.g.
                    // "testframe/a" plus getIndex(1).
                    themeDescription = "$any${getIndex(index + 1)}"
                    materialLoadSealed = MaterialLoadSealed.AssetsMaterial(id)
                    cornerType = getCornerType(index, fontList)
                    this.id = id
                    // pic is the folder itself, which getTemplateFrameData uses to read
                    // "<folder>/PuzzleInfo.txt" from assets.
                    pic = any
                })
            }
            list.add(MaterialDataItemBean(2, materialPackageBean, false))
        }

        list.add(MaterialDataItemBean.LineItem())

        return list
    }

    /**
     * 获取模板边框bean
     * @param materialDataItemBean 模板边框数据包对象
     * @return Pair<String,TemplateBean> first文件路径或者assets文件夹名 second模板边框bean对象
     */
    fun getTemplateFrameData(materialDataItemBean: MaterialDataItemBean?): Pair<String, TemplateBean>? {
        return try {
            var path = ""
            var content = StringBuilder()
            // Only the first material bean is used. An empty but non-null list throws on get(0),
            // and the catch returns null.
            val materialDbBean = materialDataItemBean?.materialPackageBean?.materialBeans?.get(0)
            if (materialDbBean != null) {
                // Asset-loaded items read PuzzleInfo.txt from assets under pic, and the returned
                // path is pic itself.
                if (materialDbBean.materialLoadSealed is MaterialLoadSealed.AssetsMaterial) {

                    val picAssets = materialDbBean.pic ?: ""

                    path = picAssets
                    content = FileUtil.readAssetsFile("$picAssets/PuzzleInfo.txt")
                } else {
                    // Downloaded items search under picBgImage, and the path becomes the directory
                    // of the first match. If nothing is found, content stays empty and null is
                    // returned.
                    path = materialDbBean.picBgImage.toString()

                    val files = FileUtil.searchFile(toFile(path), "PuzzleInfo.txt")

                    if (files != null && files.isNotEmpty()) {
                        path = files[0].parent
                        content = FileUtil.readFile(files[0].absolutePath)
                    }
                }

                // Empty content, whether no file was found or the file read back empty, gives null
                // instead of a TemplateBean.
                if (content.isNotEmpty()) {
                    val templateBean = Gson().fromJson(content.toString(), TemplateBean::class.java)

                    Pair(path, templateBean)
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getAutoFrameData(bean: MaterialDataItemBean?): Pair<String?, FrameInfoBean?>? {
        // Delegates to ClipboardPhotoFrameRepository, so auto frames share its
        // assets-versus-downloaded lookup of FrameInfo.json and its path-plus-bean result.
        return ClipboardPhotoFrameRepository.getInstance().getFrameInfoBean(bean)
    }

    fun getColorFrameBitmap(materialDataItemBean: MaterialDataItemBean?): Bitmap? {
        var bitmap: Bitmap? = null

        // Here pic is treated as a file path: the bitmap is decoded only when that file exists. A
        // null item, a null bean chain or a missing file all leave the result null.
        materialDataItemBean?.materialPackageBean?.materialBeans?.get(0)?.let {
            if (FileUtil.isFileExist(it.pic)) {
                bitmap = BitmapUtil.decodeFile(BaseContext.instance.context, it.pic)
            }
        }

        return bitmap
    }

}
