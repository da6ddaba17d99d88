/*
 * Downloads only the first material of a package through FileDownloader into the category folder
 * and passes on whatever FileDownloader emits. When the stream completes, the first material's pic
 * is rewritten to the local path, and a free-use date is set if the material is VIP.
 */
package com.sysalor.material.util.download

import material.network.FileDownloader
import material.network.MaterialRetrofitClient
import material.repository.MaterialPackageRepository
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.FileUtil
import com.sysalor.material.util.isVipMaterial
import com.sysalor.material.util.log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

//素材下载流程
class SingleDownload : MaterialDownloadEntity {
    init {
        log(msg = "下载：" + SingleDownload::class.java!!.getSimpleName())
    }

    override fun download(materialPackageBean: MaterialPackageBean, config: Config): Observable<Int> {
        val destPath = MaterialDownloadManager.getDestFolderFileByCategoryId(materialPackageBean.categoryId
                ?: 0)?.getAbsolutePath() + File.separator
        // Only index 0 is used. An empty material list makes get(0) throw, while a null list
        // leaves url null and requests an empty URL.
        val url = materialPackageBean.materialBeans?.get(0)?.pic
        val fileName = FileUtil.getFileName(url)
        return MaterialRetrofitClient.apiService
                .downLoadFile(url ?: "")
                .flatMap({ Observable.create(FileDownloader(it, destPath, fileName)) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    materialPackageBean.materialBeans?.get(0)?.apply {
                        pic = destPath + fileName
                        if (this.isVipMaterial()) this.freePeriodDate = if (config.giveFreeUseDate) MaterialPackageRepository.instance.getFreeDate() else "1"
                    }

                }
    }
}
