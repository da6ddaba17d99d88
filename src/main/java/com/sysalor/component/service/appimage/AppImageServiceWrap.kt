/*
 * Gives callers one entry point to the image module: the implementation is loaded once on first
 * use, and every call is forwarded to it. When loading yields null, most calls do nothing and
 * return null, while getAppImages returns an empty stream instead. The save dialog methods also
 * store their bitmap in saveMaterialBitmap before forwarding, since the service's dialog methods
 * take no bitmap parameter.
 */
package com.sysalor.component.service.appimage

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.AppImagesBean
import com.sysalor.component.service.AutoServiceUtil
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * 使用者通过此类调用此模块的功能
 */
object AppImageServiceWrap {

    /**
     * The JVM name keeps the delegated property's generated private getter from clashing with
     * getService(). The lazy delegate caches whatever load returns, null included, so loading is
     * never retried.
     */
    @get:JvmName("serviceValue")
    private val service by lazy { AutoServiceUtil.load(AppImageService::class.java) }

    /**
     * Each dialog call overwrites this shared mutable slot, and showSaveMaterialsDialog may store
     * null in it. Nothing here clears it.
     */
    var saveMaterialBitmap: Bitmap? = null

    /**
     * 获取app内置的图片
     */
    fun getAppImages(folderNames: Array<String>, pageStart: Int, pageSize: Int): Observable<MutableList<AppImagesBean>> {
        // Returns an empty stream rather than null when no implementation is loaded, so
        // subscribers see a completion with no items.
        return getService()?.getAppImagesByFolderName(folderNames, pageStart, pageSize) ?: Observable.empty()
    }

    /**
     * 获取网络背景图片
     */
    fun getOnlineImages(searchKeys: String, page: Int, pageSize: Int): Observable<String>? {
        return getService()?.getOnlineImage(searchKeys, page, pageSize)
    }

    /**
     * 打开保存对话框
     * @param fragmentManager FragmentActivity or Fragment 的 FragmentManager
     * @param bitmap     需要分享/保存的图片
     * @param enabledWatermark 是否显示水印对话框
     * @param clickSaveSuccessListener 分享保存成功的回调，只有在保存成功的情况下才会回调
     * @param clickAddBg 左边按钮点击回调
     * @param closeListener 关闭按钮/完成 的回调
     * @param cancelListener 取消按钮的回调
     */
    fun saveMaterialsDialog(
        fragmentManager: FragmentManager,
        bitmap: Bitmap,
        type: Int,
        enabledWatermark: Boolean,
        clickSaveSuccessListener: (Uri) -> Unit,
        clickAddBg: () -> Unit,
        closeListener: () -> Unit = {},
        cancelListener: () -> Unit = {},
    ) {
        this.saveMaterialBitmap = bitmap
        getService()?.saveMaterialsDialog(
            fragmentManager,
            type,
            enabledWatermark,
            clickSaveSuccessListener,
            clickAddBg,
            closeListener,
            cancelListener
        )
    }

    /**
     * 打开保存对话框
     * @param fragmentManager FragmentActivity or Fragment 的 FragmentManager
     * @param bitmap     需要分享/保存的图片
     * @param bundle       SaveMaterialsDialog.KEY
     */
    fun showSaveMaterialsDialog(
        fragmentManager: FragmentManager,
        bitmap: Bitmap?,
        type: Int,
        bundle: Bundle,
        saveMaterialsDialogListener: (NormalSaveMaterialDialogListener) -> Unit
    ) {
        this.saveMaterialBitmap = bitmap
        getService()?.showSaveMaterialsDialog(fragmentManager, type, bundle, saveMaterialsDialogListener)
    }

    fun updateFreeMaterialCount(): Completable? {
        return getService()?.updateFreeMaterialCount()
    }

    // 获取实现类
    fun getService(): AppImageService? {
        return service
    }
}
