/*
 * Gives the photo mask screen its menu entries, its shape and pattern material pages and its shape
 * bitmaps, all drawn from PhotoMaskRepository or the material repositories. Asset materials are
 * decoded locally and the rest go to DoubleExpRepository. Asset decoding and downloads run on the
 * io scheduler and deliver on the Android main thread.
 */
package com.sysalor.editor.viewmodel.photomask

import android.app.Application
import android.graphics.Bitmap

import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.PhotoMaskFunBean
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.repository.DoubleExpRepository
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.repository.photomask.PhotoMaskRepository
import com.sysalor.editor.viewmodel.BaseAndroidViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhotoMaskViewModel(application: Application) : BaseAndroidViewModel(application) {
    /**
     * Each read builds a new mutable copy, so callers can add or remove entries without changing
     * the repository's list.
     */
    val photoMaskMenus: MutableList<PhotoMaskFunBean>
        get() = PhotoMaskRepository.getInstance().getPhotoMaskMenus().toMutableList()

    fun normalPhotoMaskShapeItem() = mutableListOf(PhotoMaskRepository.getInstance().normalShapeItem())

    /**
     * Shape and pattern pages use the same repository call, and only the material type string
     * differs. PhotoMask is the default for shapes.
     */
    fun getPhotoMaskShapeLists(
        page: Int,
        materialTypeApi: String = "PhotoMask"
    ) = PhotoMaskRepository.getInstance().getShapeList(materialTypeApi, page)

    fun getPhotoMaskPatternLists(page: Int) =
        PhotoMaskRepository.getInstance().getShapeList("Photo_mask_picture_material", page)

    fun getShapeBitmap(materialDataItemBean: MaterialDataItemBean): Observable<Bitmap> {
        // Only the package's first bean is used, and get(0) throws if that list is present but
        // empty.
        val materialDbBean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
        return if (materialDbBean?.materialLoadSealed is MaterialLoadSealed.AssetsMaterial) {
            Observable.create<Bitmap> {
                val bitmap = materialDbBean.materialLoadSealed?.getBitmap(getApplication<Application>())
                // An unusable bitmap emits nothing and completes, so subscribers get an empty
                // stream rather than an error.
                if (BitmapUtil.isUseful(bitmap)) {
                    it.onNext(bitmap!!)
                } else {
                    it.onComplete()
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            DoubleExpRepository.getInstance().getMaterialBitmap(materialDataItemBean)
        }
    }

    fun getNormalAssetsMaskShapeDatas() = PhotoMaskRepository.getInstance().assetsShape()

    suspend fun updateMaterialFreeDate(material: MaterialDataItemBean) =
        ServiceMaterialRepository.instance.updateMaterialFreeDate(material)

    fun downloadShape(materialDataItemBean: MaterialDataItemBean, prefix: String) =
        PhotoMaskRepository.getInstance().downloadShape(materialDataItemBean, prefix)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
