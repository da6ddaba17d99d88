/*
 * Checks whether background materials are already stored locally and starts downloads for those
 * that are not. updateMaterialIsExists walks a list of BgBean on the IO dispatcher. It looks each
 * one up through materialIsExists by theme id and file path, then marks it present with the stored
 * package or marks it absent. startDownload converts the editor's package bean into the material
 * module's database bean by a Gson round-trip and returns the download manager's progress
 * Observable.
 */
package com.sysalor.editor.viewmodel.bg

import androidx.lifecycle.ViewModel
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.toBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.sysalor.material.bean.db.MaterialPackageBean as MaterialDbBeanPackage

class ReplaceBgDbServiceViewModel : ViewModel() {
    /**
     * Parses the package JSON stored for this theme and picture; a null result is treated by
     * updateMaterialIsExists as not present locally.
     */
    suspend fun materialIsExists(themeId: String, pic: String) = withContext(Dispatchers.IO) {
        MaterialLocalData.getInstance().normalData.getPackageJson(themeId, pic).toBean(MaterialPackageBean::class.java)
    }

    fun startDownload(materialPackageBean: MaterialPackageBean): Observable<Int> {
        //确保料号下载不收费
        if (materialPackageBean.materialBeans?.get(0)?.isVipMaterial() == true) {
            materialPackageBean.materialBeans?.get(0)?.freePeriodDate = "1"//快速填充1个周期使之可用
        }

        val config = Config().apply {
            analPrefix = BaseContext.instance.getString(R.string.anal_editor_bg_material)
            giveFreeUseDate = false
        }


        //最后下载
        val downloadMaterialPackageBean = GsonUtil.fromJson<MaterialDbBeanPackage>(Gson().toJson(materialPackageBean), MaterialDbBeanPackage::class.java)

        // When the Gson round-trip yields null, the caller gets an Observable that completes
        // without emitting any progress.
        return if (downloadMaterialPackageBean == null) {
            Observable.empty()
        } else {
            MaterialDownloadManager.Builder()
                    .setConfig(config)
                    .setMaterialPackageBean(downloadMaterialPackageBean)
                    .startDownload()
        }
    }

    suspend fun updateMaterialIsExists(list: MutableList<BgBean>) {
        withContext(Dispatchers.IO) {
            for (bgBean in list) {
                // Beans without a package are skipped and keep whatever isExists and isDownloading
                // values they already had.
                val materialPackageBean = bgBean.materialPackageBean ?: continue
                val themeId = materialPackageBean.themeId
                // Only file-backed materials supply a path; any other load type is looked up with
                // an empty picture.
                val pic = (bgBean.materialLoadSealed as? MaterialLoadSealed.FileMaterial)?.filePath
                        ?: ""
                val dbPackageBean = materialIsExists(themeId, pic)

                // Found: the stored package replaces the bean's own copy.
                dbPackageBean?.let {
                    bgBean.isExists = true
                    bgBean.isDownloading = false
                    bgBean.materialPackageBean = it
                } ?: let {
                    bgBean.isExists = false
                    bgBean.isDownloading = false
                    bgBean.materialPackageBean?.materialBeans?.get(0)?.pic = (bgBean.materialLoadSealed as? MaterialLoadSealed.FileMaterial)?.filePath
                            ?: ""
                }
            }
        }
    }
}
