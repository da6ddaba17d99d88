/*
 * Contract for package downloaders that emit Int values; callers who omit config get a new default
 * Config.
 */
package com.sysalor.material.util.download

import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.Observable

interface MaterialDownloadEntity {
    fun download(materialPackageBean: MaterialPackageBean, config: Config = Config()): Observable<Int>
}
