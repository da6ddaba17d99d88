/*
 * Gives a sticker tab's UI access to sticker material packages: a local lookup, a server fetch, a
 * download and free-date updates, all delegated to MaterialStickerRepository's singleton. Both
 * server paths copy the tab's apiType, description and main picture onto each emitted package, so
 * the result reflects the tab and not just the server response. loadServiceMaterialData stores its
 * result in downloadSourceMaterialPackageBean and skips the request once that holds a value.
 * startDownload turns the editor bean into the material module's database bean and gives it to
 * MaterialDownloadManager. The suspend helpers run repository calls on the IO dispatcher.
 */
package com.sysalor.editor.viewmodel.sticker

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.sysalor.common.BaseContext
import com.sysalor.editor.R
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.sticker.StickerTabBean
import com.sysalor.editor.repository.sticker.MaterialStickerRepository
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.viewmodel.BaseAndroidViewModel
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class StickerMaterialViewModel(
    var stickerTabBean: StickerTabBean,
    application: Application
) : BaseAndroidViewModel(application) {

    /**
     * Holds the server package for this tab; once it is non-null, loadServiceMaterialData returns
     * early, so it works as a one-shot cache for the ViewModel's lifetime.
     */
    var downloadSourceMaterialPackageBean: MutableLiveData<MaterialPackageBean> = MutableLiveData()

    fun getLocalMaterialByThemeIdLiveData(themeId: String): LiveData<MaterialPackageBean> =
        MaterialStickerRepository.instance.getLocalMaterialByThemeIdLiveData(themeId)

    /**
     * 按 themePackageId 查询素材，并补充当前贴纸分类的信息
     */
    fun getMaterialByThemePackageId(
        themePackageId: String,
        themeId: String
    ): Observable<MaterialPackageBean> {
        return MaterialStickerRepository.instance.getMaterialByThemePackageId(
            themePackageId,
            themeId
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // This runs on the main thread after observeOn, so subscribers always receive the
                // package with the tab fields filled; a null apiType becomes "".
                it.themePackageId = stickerTabBean.apiType ?: ""
                it.themePackageDescription = stickerTabBean.themePackageDescription
                it.themePackageMainPic = stickerTabBean.themePackageMainPic
            }
    }

    /**
     * 从服务器获取素材数据
     */
    fun getServiceMaterialData(themePackageId: String): Observable<MaterialPackageBean> {
        return MaterialStickerRepository.instance.getServiceMaterialData(themePackageId)
    }

    fun loadServiceMaterialData(themePackageId: String) {
        // 已有下载数据时不再重复请求
        if (downloadSourceMaterialPackageBean.value != null) {
            Timber.d("贴纸素材下载数据存在， 不再请求数据")
            return
        }
        // With the safe call, a null compositeDisposable means the argument is never evaluated, so
        // no request is made at all.
        compositeDisposable?.add(
            getServiceMaterialData(themePackageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.themePackageId = stickerTabBean.apiType ?: ""
                    it.themePackageDescription = stickerTabBean.themePackageDescription
                    it.themePackageMainPic = stickerTabBean.themePackageMainPic
                    // Plain value assignment is allowed because observeOn moved delivery to the
                    // main thread; errors leave the LiveData untouched, so a later call retries.
                    downloadSourceMaterialPackageBean.value = it
                }, {
                    // 服务器请求失败时忽略
                })
        )
    }

    suspend fun localMaterialIsExists(themeId: String): Boolean {
        return withContext(Dispatchers.IO) {
            MaterialStickerRepository.instance.localMaterialIsExists(themeId)
        }
    }

    fun startDownload(materialPackageBean: MaterialPackageBean): Observable<Int> {
        val config = Config()
        config.analPrefix = BaseContext.instance.getString(R.string.anal_editor_sticker_material)
        config.giveFreeUseDate = true
        // The Gson round trip copies fields by matching JSON names into the other module's class;
        // fields with no counterpart stay at that class's defaults.
        val material = GsonUtil.fromJson(
            Gson().toJson(materialPackageBean),
            com.sysalor.material.bean.db.MaterialPackageBean::class.java
        )
        // If the conversion yields null, an empty Observable completes without emitting, so
        // callers get no values and no error.
        return material?.let {
            MaterialDownloadManager.Builder()
                .setConfig(config)
                .setMaterialPackageBean(it)
                .startDownload()
        } ?: Observable.empty()
    }

    /**
     * Runs on the IO dispatcher, so callers may invoke it from the main thread; it returns only
     * after the repository call finishes.
     */
    suspend fun updateMaterialFreeDate(themeId: String) {
        withContext(Dispatchers.IO) {
            MaterialStickerRepository.instance.updateMaterialFreeDate(themeId)
        }
    }
}
