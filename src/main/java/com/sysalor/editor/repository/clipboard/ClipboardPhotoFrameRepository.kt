/*
 * Singleton repository that hands clipboard photo frame list and download requests to
 * ServiceMaterialRepository and loads a frame's FrameInfo.json as a FrameInfoBean.
 * getFrameInfoBean looks at the first material bean's pic to decide where to read. It either reads
 * from assets or searches an unpacked material folder. It returns the folder path with the parsed
 * bean, or null when nothing is found or any step throws.
 */
package com.sysalor.editor.repository.clipboard

import android.text.TextUtils
import com.sysalor.common.BaseContext
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.GsonUtil
import com.sysalor.material.data.local.MaterialLocalData
import com.google.gson.Gson
import java.io.File
import io.reactivex.Observable

class ClipboardPhotoFrameRepository {

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so the single instance is built once, on the
         * first getInstance call.
         */
        private val instance = lazy { ClipboardPhotoFrameRepository() }
        fun getInstance() = instance.value
    }


    fun getServiceMaterialDatas(id: Int, api: String): Observable<MutableList<MaterialDataItemBean>> {
        return ServiceMaterialRepository.instance.getServiceMaterialDatas(id, api)
    }

    fun downloadPhotoFrame(materialDataItemBean: MaterialDataItemBean): Observable<Int> {
        return ServiceMaterialRepository.instance.downloadMaterials(
                materialDataItemBean,
                BaseContext.instance.getString(R.string.anal_clipboard_photo_frame)
        )
    }

    suspend fun getFrameInfoBean(bean: MaterialDataItemBean?): Pair<String?, FrameInfoBean?>? {
        return try {
            // Only the first material bean decides the source. An empty materialBeans list makes
            // get(0) throw, and the catch turns that into null.
            val picFrame = bean?.materialPackageBean?.materialBeans?.get(0)?.pic
            // Frames bundled in assets have a pic such as "editorFrame/x/素材" (see
            // FrameRepository.assetsFrame), so their info is read from
            // "editorFrame/x/素材/FrameInfo.json" inside assets.
            if (picFrame == null || picFrame.contains("editorFrame")) {
                val content = FileUtil.readAssetsFile(picFrame + File.separator + "FrameInfo.json")
                if (!TextUtils.isEmpty(content)) {
                    return Pair(picFrame, Gson().fromJson(content.toString(), FrameInfoBean::class.java))
                }
                null
            } else {
                // Downloaded frames look up the package JSON by theme id (an empty string when
                // missing) and pic. The first bean's picBgImage then names the folder to search.
                val materialPackageBean =
                        MaterialLocalData.getInstance().normalData.getPackageJson(bean?.materialPackageBean?.themeId
                                ?: "", picFrame)
                val bean2 = GsonUtil.fromJson<MaterialPackageBean>(materialPackageBean, MaterialPackageBean::class.java)
                val path2 = bean2?.materialBeans?.get(0)?.picBgImage

                // The Pair's first value is the directory that holds the FrameInfo.json found,
                // which may lie below picBgImage rather than at it.
                val fileBg = FileUtil.searchFile1(File(path2), "FrameInfo.json")
                if (fileBg != null) {
                    val content = FileUtil.readFile(fileBg.absolutePath, "UTF-8")
                    if (!TextUtils.isEmpty(content)) {

                        return Pair(fileBg.parent, Gson().fromJson(content.toString(), FrameInfoBean::class.java))
                    }
                }
                null
            }
        } catch (e: Exception) {
            null
        }
    }

}
