/*
 * Completes an art-filter package without fetching any file. It only stamps each VIP material with
 * a free-use date, then emits 100 once and completes. The work runs on the IO scheduler and
 * results arrive on the main thread.
 */
package com.sysalor.material.util.download

import material.repository.MaterialPackageRepository
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.isVipMaterial
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ArtFilterDownloadEntity : MaterialDownloadEntity {
    override fun download(materialPackageBean: MaterialPackageBean, config: Config): Observable<Int> =
            Observable.create<Int>({ emitter ->
                materialPackageBean.materialBeans?.forEach { materialBean ->
                    if (materialBean.isVipMaterial())
                        // When config.giveFreeUseDate is false, the fixed value "1" is stored
                        // instead of the repository date.
                        materialBean.freePeriodDate = if (config.giveFreeUseDate) MaterialPackageRepository.instance.getFreeDate() else "1"
                }
                emitter.onNext(100)
                emitter.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
