/*
 * Builds a download Config carrying MaterialManager's analPrefix and hands the package to
 * MaterialDownloadManager.Builder, returning its progress stream unchanged.
 */
package com.sysalor.material.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.material.MaterialManager
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import io.reactivex.Observable

/**
 * Material center list: starts package downloads.
 */
class MaterialViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Downloads the package; emits progress 0..100 and completes when it is stored.
     */
    fun downloadMaterial(materialPackageBean: MaterialPackageBean): Observable<Int> {
        val config = Config().apply {
            analPrefix = MaterialManager.instance.analPrefix
        }
        // startDownload reuses the running task for a themeId, so calling this twice for one
        // package returns the same shared stream.
        return MaterialDownloadManager.Builder()
            .setConfig(config)
            .setMaterialPackageBean(materialPackageBean)
            .startDownload()
    }
}
