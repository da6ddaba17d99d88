/*
 * Downloads photo-frame archives into the category folder, unzips each one, and records the saved
 * path without its ".zip" suffix in picBgImage. With several materials, each archive is saved
 * through SaveFileMapper and emits percentage progress. A package with a single material streams
 * through FileDownloader instead and does its unzip and bookkeeping only when that stream
 * completes. Either way, VIP materials get a free-use date, and all item streams are merged on IO
 * and delivered on the main thread.
 */
package com.sysalor.material.util.download

import material.network.FileDownloader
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

//相框下载流程
class PhotoFrameDownLoad : MaterialDownloadEntity {
    init {
        log(msg = "下载：" + PhotoFrameDownLoad::class.java!!.getSimpleName())

    }

    override fun download(materialPackageBean: MaterialPackageBean, config: Config): Observable<Int> {
        val destPath = MaterialDownloadManager.getDestFolderFileByCategoryId(materialPackageBean.categoryId
                ?: 0)?.getAbsolutePath() + File.separator
        val total = materialPackageBean.materialBeans?.size ?: 1
        val list = materialPackageBean.materialBeans
                ?.mapIndexed { index, materialBean ->
                    val fileName = FileUtil.getFileName(materialBean.pic)
                    // More than one material selects the SaveFileMapper path; a single material
                    // selects the FileDownloader path.
                    return@mapIndexed if ((materialPackageBean.materialBeans?.size
                                    ?: 0) > 1) {
                        val url = materialBean.pic ?: ""
                        log(msg = "素材下载：$url")
                        MaterialRetrofitClient.apiService.downLoadFile(url)
                                .flatMap(SaveFileMapper(destPath + fileName))//zip
                                .map {
                                    // picBgImage becomes the saved path with ".zip" removed, e.g.
                                    // /dir/frame.zip becomes /dir/frame.
                                    FileUtil.unZip(it)
                                    materialBean.picBgImage = it.replace(".zip", "")

                                    if (materialBean.isVipMaterial()) materialBean.freePeriodDate = if (config.giveFreeUseDate) MaterialPackageRepository.instance.getFreeDate() else "1"

                                    // With 3 materials, index 2 emits (3 / 3.0 * 100) = 100.
                                    return@map ((index + 1) / total.toDouble() * 100).toInt()
                                }
                    } else {
                        MaterialRetrofitClient.apiService
                                .downLoadFile(materialBean.pic ?: "")
                                .flatMap({ Observable.create(FileDownloader(it, destPath, fileName)) })
                                .doOnComplete {
                                    // Runs only after the download stream completes, so unzipping
                                    // follows the end of the transfer.
                                    FileUtil.unZip(destPath + fileName)
                                    materialBean.picBgImage = (destPath + fileName).replace(".zip", "")

                                    if (materialBean.isVipMaterial()) materialBean.freePeriodDate = if (config.giveFreeUseDate) MaterialPackageRepository.instance.getFreeDate() else "1"
                                }
                    }
                } // [a,b,c]
        return Observable.merge(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
