/*
 * Builds font list items from downloaded font packages and from font files bundled in
 * assets/fonts, taking each display name from TTFParser and falling back to the file name.
 * getDownloadFonts returns LiveData that rebuilds the list whenever the database packages of the
 * font category change. getFonts reads the stored package JSON once on an IO thread and delivers
 * the list on the main thread. Both append getLocalFonts, which takes an asset's name from a
 * downloaded copy when one exists. updateMaterialFreeDate updates the free data for one item and
 * copies the stored free-period date back onto it.
 */
package com.sysalor.editor.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.bean.TypefaceSealed
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.util.GsonUtil
import com.sysalor.material.util.TTFParser
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException

class FontDataRepository {

    companion object {
        val instance: FontDataRepository by lazy { FontDataRepository() }
    }

    fun getDownloadFonts(context: Context): LiveData<List<FontListItemBean>> {
        // The database rows are serialized to JSON and parsed again, which turns them into
        // MaterialPackageBean objects through GsonUtil.
        val packagesJson = Transformations.map(
            MaterialDbRepository.getInstance()
                .observePackagesByCategoryIds(listOf(MaterialCategory.Font.categoryid))
        ) { Gson().toJson(it) }
        return Transformations.map<String, List<FontListItemBean>>(packagesJson) { json ->
            val beans = GsonUtil.fromJsonToList(json, MaterialPackageBean::class.java)
            mutableListOf<FontListItemBean>().apply {
                // Packages sharing a themePackageId form one group, shown together and closed by a
                // separator line item.
                beans.groupBy { bean -> bean.themePackageId }.forEach { it ->
                    val ttfParser = TTFParser()
                    it.value.forEachIndexed { index, materialPackageBean ->
                        materialPackageBean.materialBeans?.firstOrNull()?.apply {
                            pic?.let { path ->
                                materialLoadSealed = MaterialLoadSealed.FileMaterial(path)
                            }
                            cornerType = if (index == 0) {
                                CornerType.LEFT
                            } else {
                                CornerType.NONE
                            }
                            // With one package in the group both LEFT and RIGHT would apply, so
                            // ALL wins below; with three packages the shapes are LEFT, NONE,
                            // RIGHT.
                            if (index == it.value.size - 1) {
                                cornerType = CornerType.RIGHT
                            }
                            if (it.value.size == 1) {
                                cornerType = CornerType.ALL
                            }

                            // The name read from the font file is preferred; when the parser
                            // yields none, the file name from FileUtil is used.
                            ttfParser.parse(pic)
                            val fileName = FileUtil.getFileName(this@apply.pic)
                            themeName =
                                ttfParser.fontName ?: fileName
                            add(
                                FontListItemBean(
                                    itemType = 2,
                                    materialDbBean = this,
                                    themeId = materialPackageBean.themeId,
                                    typefaceSealed = TypefaceSealed.FileTypeface(pic ?: "")
                                )
                            )
                        }
                    }
                    add(FontListItemBean.lineItem())
                }

                // Asset fonts come after all downloaded groups and are followed by one more
                // separator.
                addAll(getLocalFonts(context))
                add(FontListItemBean.lineItem())
            }
        }
    }

    fun getFonts(): Observable<MutableList<FontListItemBean>> {
        // The list is built only on subscription, on the IO scheduler, and emitted once through
        // onNext.
        return Observable.create<MutableList<FontListItemBean>> { it ->
            val list = mutableListOf<FontListItemBean>()
            GsonUtil.fromJsonToList(
                MaterialLocalData
                    .getInstance()
                    .normalData
                    .getPackagesJson(listOf(MaterialCategory.Font.categoryid)),
                MaterialPackageBean::class.java
            )
                .groupBy { bean -> bean.themePackageId }
                .forEach {
                    val ttfParser = TTFParser()
                    // Unlike getDownloadFonts, every material of every package is listed, and no
                    // corner shape is assigned.
                    it.value.forEach { materialPackageBean ->
                        materialPackageBean.materialBeans?.forEach { materialDbBean ->
                            materialDbBean.pic?.let { path ->
                                materialDbBean.materialLoadSealed =
                                    MaterialLoadSealed.FileMaterial(path)
                            }

                            ttfParser.parse(materialDbBean.pic)
                            val fileName = FileUtil.getFileName(materialDbBean.pic)
                            materialDbBean.themeName =
                                ttfParser.fontName
                                    ?: fileName

                            // An empty or missing iconPath gives no icon source, so the item
                            // carries only its typeface.
                            val loadSealed =
                                if (materialDbBean.iconPath.isNullOrEmpty()) {
                                    null
                                } else {
                                    MaterialLoadSealed.FileMaterial(materialDbBean.iconPath!!)
                                }

                            list.add(
                                FontListItemBean(
                                    itemType = 2,
                                    materialDbBean = materialDbBean,
                                    themeId = materialPackageBean.themeId,
                                    showIconSealed = loadSealed,
                                    typefaceSealed = TypefaceSealed.FileTypeface(
                                        materialDbBean.pic ?: ""
                                    )
                                )
                            )
                        }
                    }
                }
            // Asset fonts are appended at the end, without a separator.
            list.addAll(getLocalFonts(BaseContext.instance.context))

            it.onNext(list)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @Throws(IOException::class)
    fun getLocalFonts(context: Context): List<FontListItemBean> {
        // Entries of assets/fonts; a null listing yields an empty list.
        val fonts = context.assets.list("fonts")
        val ttfParser = TTFParser()
        return mutableListOf<FontListItemBean>().apply {
            fonts?.forEachIndexed { index, s ->
                var cornerType = CornerType.NONE
                if (index == 0) {
                    cornerType = CornerType.LEFT
                }
                if (index == fonts.size - 1) {
                    cornerType = CornerType.RIGHT
                }

                // A file with the same name in the font download folder, if present, supplies the
                // parsed font name.
                val file = File(
                    MaterialDownloadManager.getDestFolderFileByCategoryId(
                        MaterialCategory.Font.categoryid
                    ),
                    s
                )
                // The default name is the text before the first dot, so "Sample.ttf" gives
                // "Sample".
                var fontName: String = s.split(".")[0]
                if (file.exists()) {
                    ttfParser.parse(file.absolutePath)
                    ttfParser.fontName?.let { fontName = it }
                }

                // The pictures entry holds icon images and is not turned into an item, but it
                // still counts toward the index used for corners and ids.
                if (s != "pictures") {
                    add(
                        FontListItemBean(4).apply {
                            themeId = "localfont$s"
                            materialDbBean = MaterialDbBean().apply {
                                pic = "fonts/$s"
                                themeName = fontName
                                titleBgColor = "#b0a3f9"
                                this.cornerType = cornerType
                                id = "20200724fontsES$index"
                            }
                            // The icon is looked up by fontName, so when a downloaded copy
                            // supplies a parsed name, the icon path uses that name.
                            showIconSealed = MaterialLoadSealed.AssetsMaterial(
                                "fonts/pictures/${fontName}.webp"
                            )
                            typefaceSealed = TypefaceSealed.AssetsTypeface("fonts/$s")
                        }
                    )
                }
            }
        }
    }

    suspend fun updateMaterialFreeDate(item:FontListItemBean) {
        // The pic path serves as the material id here; an empty string is used when the item has
        // no bean or no path.
        val materialId = item.materialDbBean?.pic ?: ""

        val themeId = item.themeId
        val id = materialId
        // The free-data update is called before the package is read back below.
        MaterialLocalData.getInstance().updateFreeData(themeId, id)
        GsonUtil.fromJson(
            MaterialLocalData
                .getInstance()
                .normalData
                .getPackageJson(item.themeId, id),
            MaterialPackageBean::class.java
        )?.apply {
            // Only the first material of the returned package supplies the new freePeriodDate;
            // nothing is copied when the JSON does not parse.
            materialBeans?.get(0)?.let {
                item.materialDbBean?.freePeriodDate = it.freePeriodDate
            }
        }
    }
}
