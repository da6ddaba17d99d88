/*
 * Downloads every material of a package in parallel into the category's folder, with one request
 * per material. SaveFileMapper writes each response to disk, and the path it returns replaces the
 * material's pic. VIP materials also get a free-use date. The per-item streams are merged, so
 * results arrive in completion order and are delivered on the main thread.
 */
package com.sysalor.material.util.download

import material.network.MaterialRetrofitClient
import material.network.SaveFileMapper
import material.repository.MaterialPackageRepository
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.FileUtil
import com.sysalor.material.util.isVipMaterial
import com.sysalor.material.util.log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

//下载
class MultipleDownLoad : MaterialDownloadEntity {
    init {
        log(msg = "下载：" + MultipleDownLoad::class.java!!.getSimpleName())
    }

    override fun download(materialPackageBean: MaterialPackageBean, config: Config): Observable<Int> {
        val total = materialPackageBean.materialBeans?.size ?: 1
        val destPath = MaterialDownloadManager.getDestFolderFileByCategoryId(materialPackageBean.categoryId
                ?: 0)?.absolutePath + File.separator
        val list = materialPackageBean.materialBeans
                ?.mapIndexed { index, materialBean ->
                    val fileName = FileUtil.getFileName(materialBean.pic)
                    val url = materialBean.pic ?: ""
                    log(msg = "素材下载：$url")
                    // The saved file keeps the name taken from the remote URL and is placed under
                    // the category folder.
                    MaterialRetrofitClient.apiService.downLoadFile(url)
                            .flatMap(SaveFileMapper(destPath + fileName))
                            .map {
                                //修复路径
                                materialBean.pic = it

                                if (materialBean.isVipMaterial()) materialBean.freePeriodDate = if (config.giveFreeUseDate) MaterialPackageRepository.instance.getFreeDate() else "1"


                                // Progress reflects this item's position, not how many items have
                                // finished: with 4 materials, index 1 emits (2 / 4.0 * 100) = 50
                                // whenever it completes.
                                return@map ((index + 1) / total.toDouble() * 100).toInt()
                            }
                } // [a,b,c]
        // A null material list gives an empty merge, which completes without emitting.
        return Observable.merge(list.orEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
