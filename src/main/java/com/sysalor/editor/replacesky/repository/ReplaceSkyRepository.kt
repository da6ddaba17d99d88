/*
 * Supplies data for the sky replacement screen. It wraps the AI sky cut-out calls, pages sky
 * materials from the material service into list items, downloads a material and then points its
 * item at the downloaded picture, builds the leading item for the user's own image, and reads a
 * template's filter.json into a sky config. Service pages and downloads are processed on the io
 * scheduler and delivered on the main thread. Each fetched material becomes its own item carrying
 * a one-material clone of its package, and each package is followed by a divider item. One shared
 * instance is created lazily through the companion.
 */
package com.sysalor.editor.replacesky.repository

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.FileUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.replacesky.bean.ReplaceSkyBean
import com.sysalor.editor.replacesky.bean.ReplaceSkyConfig
import com.sysalor.editor.util.getColor
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.editor.util.toBean
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.data.service.MaterialServiceData
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class ReplaceSkyRepository {
    companion object {
        /**
         * Created on first access; the lazy delegate's default mode synchronizes that first
         * creation across threads.
         */
        val INSTANCE by lazy { ReplaceSkyRepository() }
    }

    fun cutSky(bitmap: Bitmap): Observable<Bitmap> {
        return AIServiceWrap.cutSky(bitmap)
    }

    /**
     * Coroutine form of cutSky; a null result from the wrapper is returned to the caller
     * unchanged.
     */
    suspend fun cutSkyKt(bitmap: Bitmap): Bitmap? {
        return AIServiceWrap.cutSkyKt(bitmap)
    }

    /**
     * bean.materialPackageBean must be non-null when this is called, because it is dereferenced
     * while the stream is built. Progress values from the download manager pass through, and only
     * on completion, on the main thread, is the bean's picture source repointed at the first
     * material's file.
     */
    fun download(bean: ReplaceSkyBean): Observable<Int> =
        MaterialDownloadManager
            .Builder()
            .setMaterialPackageBean(bean.materialPackageBean!!)
            .startDownload()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                val materialPackageBean = bean.materialPackageBean!!
                // Sky templates keep their image in picBgImage, the same field getLocalPath reads
                // for this category; every other category uses pic.
                if (materialPackageBean.categoryId == MaterialCategory.SKY_TEMPLATE_MATERIAL.categoryid) {
                    val picBgImage = materialPackageBean.materialBeans!![0].picBgImage
                    bean.picMaterialLoadSealed = MaterialLoadSealed.FileMaterial(picBgImage!!)
                } else {
                    val pic = materialPackageBean.materialBeans!![0].pic
                    bean.picMaterialLoadSealed = MaterialLoadSealed.FileMaterial(pic!!)
                }
            }

    /**
     * Fetches page `page` of the SkyMaterial2022 list, 8 packages per page. A page whose packages
     * hold 2, 0 and 1 materials yields 2 + 1 + 0 + 1 + 1 + 1 = 6 items, because empty packages
     * still add their divider.
     */
    fun serviceMaterial(page: Int): Observable<List<ReplaceSkyBean>> =
        MaterialServiceData
            .getInstance()
            .fetchMaterials("SkyMaterial2022", page, 8)
            .map { result ->
                result.toBeanList(MaterialPackageBean::class.java)
            }
            .map<List<ReplaceSkyBean>> { packageBeans ->
                val list = arrayListOf<ReplaceSkyBean>()

                packageBeans.forEachIndexed { _, packageBean ->
                    if (!packageBean.materialBeans.isNullOrEmpty()) {

                        // index is the position inside this package; it feeds the name suffix
                        // through getIndex(index + 1) and the corner style from the full material
                        // list.
                        packageBean.materialBeans!!.forEachIndexed { index, dbBean ->
                            var localPath = getLocalPath(dbBean.categoryId!!, packageBean.themeId, dbBean.pic)
                            // The clone is given a list holding only this material, and download()
                            // later reads index 0 of that list.
                            val materialPackageBean = packageBean.clone()

                            val materialBeans = arrayListOf<MaterialDbBean>()
                            materialBeans.add(dbBean)
                            materialPackageBean.materialBeans = materialBeans

                            // A non-empty local path replaces pic as the picture source and makes
                            // !TextUtils.isEmpty(localPath) true. Any non-null assertion failing
                            // here throws inside map, which RxJava turns into an error that ends
                            // the stream.
                            list.add(
                                ReplaceSkyBean(
                                    materialPackageBean,
                                    dbBean.adLock,
                                    dbBean.themeDescription + getIndex(index + 1),
                                    packageBean.themePackageDescription!!,
                                    MaterialLoadSealed.FileMaterial(dbBean.iconPath!!),
                                    MaterialLoadSealed.FileMaterial((if (TextUtils.isEmpty(localPath)) {
                                        dbBean.pic
                                    } else {
                                        localPath
                                    })!!),
                                    MaterialLoadSealed.FileMaterial(""),
                                    false,
                                    !TextUtils.isEmpty(localPath),
                                    2,
                                    getCornerType(index, packageBean.materialBeans!!),
                                    false,
                                    dbBean.titleBgColor!!.getColor(R.color.e_app_accent),
                                    dbBean.id!!,
                                    packageBean.themeId,
                                    dbBean.categoryId!!,
                                    dbBean.themeTitle!!,
                                )
                            )
                        }
                    }
                    // Added after every package, including those with no materials, so each
                    // package forms its own group.
                    list.add(ReplaceSkyBean.LineItem())
                }
                return@map list
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    // Path of the already downloaded image for this material, or an empty string if there is none
    private fun getLocalPath(themeType: Int, themeId: String, categoryId: String?): String {
        // Any failure, whether no stored JSON, unparsable JSON or an empty material list, is
        // printed and ends in the empty string below.
        try {
            val readFile = MaterialLocalData.getInstance().normalData.getPackageJson(themeId, categoryId!!)
            val materialPackageBean = readFile?.toBean(MaterialPackageBean::class.java)
            // themeType is the material's category id; templates read picBgImage to match what
            // download() records.
            if (themeType == MaterialCategory.SKY_TEMPLATE_MATERIAL.categoryid) {
                return materialPackageBean?.materialBeans!![0].picBgImage ?: ""
            } else {
                return materialPackageBean?.materialBeans!![0].pic ?: ""
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Builds the leading original-image entry from a Uri: type 3, all corners rounded, marked as
     * existing and selected, followed by a divider so it sits in its own group.
     */
    fun getOriginItem(imageUri: Uri): List<ReplaceSkyBean> {
        val list = arrayListOf<ReplaceSkyBean>()
        val replaceSkyBean = ReplaceSkyBean()
        replaceSkyBean.type = 3
        replaceSkyBean.cornerType = CornerType.ALL
        replaceSkyBean.titleBgColor =
            ContextCompat.getColor(EditorLib.getContext(), R.color.e_sky_text_bg_default_color)
        replaceSkyBean.iconMaterialLoadSealed = MaterialLoadSealed.UriMaterial(imageUri)
        replaceSkyBean.picMaterialLoadSealed = MaterialLoadSealed.UriMaterial(imageUri)
        replaceSkyBean.themeDescriptionName = EditorLib.getContext().getString(R.string.e_f8)
        replaceSkyBean.themePackageDescriptionName = EditorLib.getContext().getString(R.string.e_f8)
        replaceSkyBean.isExists = true
        replaceSkyBean.select = true
        list.add(replaceSkyBean)
        list.add(ReplaceSkyBean.LineItem())
        return list
    }

    /**
     * Same entry as the Uri overload, but backed by an in-memory bitmap for both icon and picture.
     */
    fun getOriginItem(bitmap: Bitmap): List<ReplaceSkyBean> {
        val list = arrayListOf<ReplaceSkyBean>()
        val replaceSkyBean = ReplaceSkyBean()
        replaceSkyBean.type = 3
        replaceSkyBean.cornerType = CornerType.ALL
        replaceSkyBean.titleBgColor =
            ContextCompat.getColor(EditorLib.getContext(), R.color.e_sky_text_bg_default_color)
        replaceSkyBean.iconMaterialLoadSealed = MaterialLoadSealed.BitmapMaterial(bitmap)
        replaceSkyBean.picMaterialLoadSealed = MaterialLoadSealed.BitmapMaterial(bitmap)
        replaceSkyBean.themeDescriptionName = EditorLib.getContext().getString(R.string.e_f8)
        replaceSkyBean.themePackageDescriptionName = EditorLib.getContext().getString(R.string.e_f8)
        replaceSkyBean.isExists = true
        replaceSkyBean.select = true
        list.add(replaceSkyBean)
        list.add(ReplaceSkyBean.LineItem())
        return list
    }

    /**
     * No schedulers are applied, so this runs on the subscribing thread. Sky images only carry
     * their picture path as the material id. Templates must be a directory whose first listed
     * child folder holds filter.json, and each missing step ends the stream with an error. No
     * onComplete is ever sent, so subscribers get at most one value.
     */
    fun getSkyConfig(replaceSkyBean: ReplaceSkyBean): Observable<ReplaceSkyConfig> {
        return Observable.create { emitter ->
            if (replaceSkyBean.categoryId == MaterialCategory.SKY_IMAGE.categoryid) {
                val skyConfig = ReplaceSkyConfig()
                skyConfig.SkyMaterialId =
                    (replaceSkyBean.picMaterialLoadSealed as MaterialLoadSealed.FileMaterial?)?.filePath ?: ""
                emitter.onNext(skyConfig)
                return@create
            }
            var templatePath = ((replaceSkyBean.picMaterialLoadSealed as MaterialLoadSealed.FileMaterial?)?.filePath ?: "")
            // list() returns null when the path is not a readable directory, which the check below
            // handles like an empty one.
            val childList = File(templatePath).list()
            if (childList.isNullOrEmpty()) {
                emitter.onError(Throwable("sky template is not exists"))
                return@create
            }
            // Only the first entry returned by list() is used, so the template directory is
            // expected to hold a single child folder.
            val folderName = childList[0]
            val file = File("${templatePath}${File.separator}${folderName}", "filter.json")
            if (!file.exists()) {
                emitter.onError(Throwable("filter.json is not exists"))
                return@create
            }
            // A null read is reported as an error here rather than passed to Gson.
            val jsonData = FileUtil.readFile(file.absolutePath, "utf-8")
            if (jsonData == null) {
                emitter.onError(Throwable("json data is null"))
                return@create
            }
            val skyConfig = Gson().fromJson<ReplaceSkyConfig>(jsonData.toString(), ReplaceSkyConfig::class.java)
            // Prefixes the config's file names with the folder that holds filter.json.
            skyConfig.setRootPathUpdateAll("$templatePath${File.separator}$folderName")
            // This is the only value sent on this branch; no completion follows it, as in the sky
            // image branch.
            emitter.onNext(skyConfig)
        }
    }
}
