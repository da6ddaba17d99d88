/*
 * Turns online image search results into background items, downloads a chosen image into a cache
 * folder under the app's files directory, and decodes a background's file into a bitmap. getData
 * parses the JSON array from AppImageServiceWrap into BgBean items and checks the cache by image
 * id, so items already downloaded load from disk. download fetches the URL stored on the first
 * material bean, saves it under that id and repoints the bean's materialLoadSealed to the saved
 * file. getBitmap then decodes whatever path materialLoadSealed holds.
 */
package com.sysalor.editor.repository.bg

import android.annotation.SuppressLint
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.appimage.AppImageServiceWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import material.network.FileDownloader
import material.network.MaterialRetrofitClient
import okhttp3.ResponseBody
import org.json.JSONArray
import java.io.File

class ReplaceBgOnlineImageRepository: ReplaceBgDataInterface {
    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy {
            ReplaceBgOnlineImageRepository()
        }

        /**
         * Returns one instance created on first call by a synchronized lazy, shared by all
         * callers.
         */
        fun getInstance(): ReplaceBgOnlineImageRepository {
            return instance
        }
    }

    /**
     * Computed once on first use and shared by getLocalPath and download, so files saved by
     * download are found by later getData calls under the same id.
     */
    private val onlineCacheDirLazy = lazy {
        "${EditorLib.getContext().filesDir.absolutePath}${File.separator}OnlineSearch"
    }

    /**
     * Returns the absolute path of a file named exactly by the id when it exists, otherwise null;
     * creating the cache folder is a side effect.
     */
    private fun getLocalPath(id: String): String? {
        val onlineCacheFile = File(onlineCacheDirLazy.value).apply {
            if (!exists()) {
                // mkdir creates only the last level, so this relies on the app's files directory
                // already existing.
                mkdir()
            }
        }

        val file = File(onlineCacheFile, id)
        if (file.exists()){
            return file.absolutePath
        }
        return null
    }

    @SuppressLint("CheckResult")
    fun download(bgBean: BgBean): Observable<Int> {
        // Only the first material bean is used: its id becomes the cached file name and its pic is
        // the download URL.
        val id = bgBean.materialPackageBean?.materialBeans?.get(0)?.id
        val pic = bgBean.materialPackageBean?.materialBeans?.get(0)?.pic
        if (id == null || pic == null) {
            // With no id or URL, the observable completes without emitting anything, and the bean
            // is left unchanged.
            return Observable.empty()
        }
        val onlineCacheDir = File(onlineCacheDirLazy.value).apply {
            mkdirs()
            if (!exists()) {
                mkdir()
            }
        }

        val downloadObservable = File(onlineCacheDir, id).let { file ->
            if (file.exists()) {
                // Cached case with no network call: the bean is pointed at the file, then 100 is
                // emitted once and the stream completes.
                Observable.create<Int> { emitter ->
                    bgBean.materialLoadSealed = MaterialLoadSealed.FileMaterial(file.absolutePath)
                    emitter.onNext(100)
                    emitter.onComplete()
                }
            } else {
                val savePath = onlineCacheDir.absolutePath
                // Uncached case: the response body goes to FileDownloader, which writes into
                // savePath under the id, and the Int values it emits are passed through.
                MaterialRetrofitClient.apiService
                    .downLoadFile(pic)
                    .flatMap { responseBody: ResponseBody ->
                        Observable.create<Int>(
                            FileDownloader(
                                responseBody,
                                savePath,
                                id
                            )
                        )
                    }
                    .doOnComplete {
                        // The bean is repointed only after the download stream completes, so an
                        // error leaves its previous source in place.
                        bgBean.materialLoadSealed =
                            MaterialLoadSealed.FileMaterial(file.absolutePath)
                    }
            }
        }

        // Both branches run on the io scheduler, including the create block that sets
        // materialLoadSealed, and results are delivered on the main thread.
        return downloadObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getData(api: String,page: Int,pageSize: Int): Observable<List<BgBean>> {
        // A null result from getOnlineImages gives an empty observable; a response that is not a
        // JSON array makes the map throw, which reaches subscribers as onError.
        return AppImageServiceWrap.getOnlineImages(api,page,pageSize)?.map { pixabayResponse ->
            val jsonArray = JSONArray(pixabayResponse)
            mutableListOf<BgBean>().apply {
                for (i in 0 until jsonArray.length()) {
                    jsonArray.getJSONObject(i).apply {
                        // Missing URLs become empty strings, and missing sizes default to 100 by
                        // 100.
                        val originImageUrl = optString("largeImageURL", "")
                        val originImageWidth = optInt("imageWidth", 100)
                        val originImageHeight = optInt("imageHeight", 100)
                        val imageUrl = optString("webformatURL", "")
                        val id = optString("id", "")
                        val localPath = getLocalPath(id)
                        val materialDbBean = MaterialDbBean().apply {
                            this.id = id
                            this.categoryId = MaterialCategory.Background.categoryid
                            pic = originImageUrl
                        }

                        // The main source is the cached file when present, otherwise the large
                        // image URL; the second source is the smaller webformat URL, and isExists
                        // repeats the cache check.
                        add(
                            BgBean(
                                MaterialLoadSealed.FileMaterial(if (localPath.isNullOrEmpty()) originImageUrl else localPath),
                                MaterialLoadSealed.FileMaterial(imageUrl),
                                true,
                                cornerType = CornerType.ALL,
                                itemType = 6,
                                materialPackageBean = MaterialPackageBean().apply {
                                    categoryId = MaterialCategory.Background.categoryid
                                    adLock = 0
                                    themeId = "third_party_online_search"
                                    materialBeans = listOf(materialDbBean)
                                },
                                width = originImageWidth,
                                height = originImageHeight,
                                isExists = !localPath.isNullOrEmpty()
                            )
                        )
                    }
                }
            }
        } ?: Observable.empty()
    }

    override suspend fun getBitmap(bgBean: BgBean): Pair<Bitmap, Bitmap?>? {
        try {
            // Any variant other than FileMaterial fails the cast; that exception is caught below
            // and turned into null.
            val path = (bgBean.materialLoadSealed as MaterialLoadSealed.FileMaterial).filePath
            val submit = Glide.with(BaseContext.instance.context)
                .asBitmap()
                .load(path)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            // get() blocks the calling coroutine's thread until Glide decodes the image at its
            // original size.
            val get = submit.get()
            // A bitmap rejected by BitmapUtil.isUseful also gives null; when one is accepted, the
            // second element of the pair is always null.
            if (BitmapUtil.isUseful(get)){
                return Pair(get, null)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }
}
