/*
 * Builds the rows of the emoji sticker panel from three sources: emoji folders bundled in assets,
 * the recent stickers kept by StickerDbRepository, and a paged server catalogue. It also copies a
 * web sticker that Glide has already cached into the sticker download folder. Each source yields a
 * flat list in which a type 2 item is a section title and the type 1 or type 3 items after it are
 * the images. The asset scan and the cache copy are suspend functions. The recent list is a
 * LiveData rebuilt on every database change. The server list is an Observable that emits one
 * merged list per page.
 */
package com.sysalor.editor.repository.sticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.FileUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.common.util.ResourceUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.util.GsonUtil
import com.sysalor.material.data.service.MaterialServiceData
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import io.reactivex.Observable
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class StickerEmojiRepository {
    /**
     * Each subfolder of assets/emoji becomes a group of type 1 image items on the IO dispatcher. A
     * null listing of the root folder gives an empty result.
     */
    suspend fun getAssetsEmojis(): MutableList<StickerImageItemBean> = withContext(Dispatchers.IO) {
        val assetManager = BaseContext.instance.context.assets
        val imagePaths = mutableListOf<String>()

        assetManager.list("emoji")?.let {
            it.forEach {
                imagePaths.add("emoji/$it")
            }
        }

        val result = mutableListOf<StickerImageItemBean>()

        // Only the first folder (index 0) gets a type 2 title item. Images from later folders
        // follow directly, with no title of their own.
        imagePaths.forEachIndexed { index, path ->
            if (index == 0) {
                val name = path.replace("emoji/", "")
                // The title comes from a string resource named e_ plus the lowercased folder name,
                // so folder emoji/Smile looks up e_smile. When no such resource exists (id 0), the
                // raw folder name is used.
                val id = ResourceUtil.getStringId(BaseContext.instance.context, "e_" + name.lowercase(Locale.getDefault()))
                result.add(
                    StickerImageItemBean(
                        2,
                        if (id > 0) BaseContext.instance.getString(id) else name,
                        materialLoadSealed = null
                    )
                )
            }

            // Each file in the folder becomes a type 1 item addressed by its full asset path, such
            // as emoji/Smile/a.png.
            assetManager.list(path)?.let { list ->
                result.addAll(list.map {
                    StickerImageItemBean(
                        1,
                        materialLoadSealed = MaterialLoadSealed.AssetsMaterial("$path/$it")
                    )
                })
            }
        }

        result
    }


    fun getRecentEmojiStickers(): LiveData<List<StickerImageItemBean>> {
        // Runs on every emission of the recent stickers LiveData. A null or empty record list maps
        // to an empty list, so no title is shown.
        return Transformations.map(StickerDbRepository.instance.recentStickers) {
                val list = mutableListOf<StickerImageItemBean>()
                if (!it.isNullOrEmpty()) {
                    val recent = BaseContext.instance.context.getString(R.string.e_e8)
                    list.add(
                        StickerImageItemBean(
                            2,
                            title = recent,
                            materialLoadSealed = null
                        )
                    )
                    it.forEach {
                        list.add(
                            StickerImageItemBean(
                                1,
                                materialLoadSealed = if (FileUtil.isAssetsFile(it.filePath)) {
                                    MaterialLoadSealed.AssetsMaterial(FileUtil.getAssetsFileName(it.filePath))
                                } else {
                                    MaterialLoadSealed.FileMaterial(it.filePath)
                                }
                            )
                        )
                    }
                }
                list
            }
    }

    companion object {
        /**
         * Renaming the lazy property's JVM getter keeps it from clashing with the public
         * getInstance() function.
         */
        @get:JvmName("instanceValue")
        private val instance by lazy {
            StickerEmojiRepository()
        }

        fun getInstance(): StickerEmojiRepository {
            return instance
        }
    }

    fun getServiveEmojiSticker(
        pageNum: Int,
        pageSize: Int
    ): Observable<MutableList<StickerImageItemBean>> {
        // Requests one page of the QuickArt_emoji category and parses the JSON into packages. Each
        // package is emitted separately so it can become its own section.
        return MaterialServiceData.getInstance()
            .fetchMaterials("QuickArt_emoji", pageNum, pageSize)
            .map {
                GsonUtil.fromJsonToList(it, MaterialPackageBean::class.java)
            }
            .flatMap { Observable.fromIterable(it) }
            .map {
                val list = mutableListOf<StickerImageItemBean>()
                // A package with no material beans adds nothing. Otherwise the section title is
                // taken from the first bean's themeDescription, or is blank when that is null.
                if (!ListUtil.isEmpty(it.materialBeans)) {
                    it.materialBeans?.forEachIndexed { index, it ->
                        if (index == 0) {
                            list.add(
                                StickerImageItemBean(
                                    2,
                                    title = it.themeDescription ?: "",
                                    materialLoadSealed = null
                                )
                            )
                        }
                    }
                    // Every bean, the first one included, then becomes a type 3 item whose load
                    // source is its pic value, or empty when that is null.
                    it.materialBeans?.forEach {
                        list.add(
                            StickerImageItemBean(
                                3,
                                materialLoadSealed = MaterialLoadSealed.FileMaterial(it.pic
                                    ?: "")
                            )
                        )
                    }
                }
                list
            }
            .toList()
            .map {
                val list = mutableListOf<StickerImageItemBean>()
                it.forEach {
                    list.addAll(it)
                }
                list
            }
            .toObservable()
    }

    /**
     * Returns a local path for url only when Glide already has the image cached. Any failure,
     * including a cache miss, is logged and gives null.
     */
    suspend fun getWebStickerImage(url: String): String? {
        var future: FutureTarget<File>? = null
        try {
            //如果已经存在本地资源中直接返回
            future = Glide.with(BaseContext.instance.context)
                .download(url)
                .onlyRetrieveFromCache(true)
                .submit()
            val file = future.get()
            // The copy is named after the file name taken from url and is placed in the Sticker
            // category's download folder.
            val path =
                MaterialDownloadManager.getDestFolderFileByCategoryId(MaterialCategory.Sticker.categoryid)?.absolutePath + File.separator + FileUtil.getName(
                    url
                )
            Timber.d("Glide下载贴纸保存路径：$path")
            return if (FileUtil.copyFile(file?.absolutePath, path)) {
                path
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.d("本地不存在该emoji")
            Timber.w(e)
        } finally {
            // Clearing the target after both success and failure releases the request Glide holds
            // for this download.
            future?.let { Glide.with(BaseContext.instance.context).clear(it) }
        }
        return null
    }
}
