/*
 * Stores local image-use records in the database and reports them to the server. The upload sends
 * one count request per stored record, in list order, and deletes each record the server accepts.
 * Once none remain, free plan data is refreshed.
 */
package com.prirara.retouch.db.repository

import com.sysalor.common.util.NetworkUtil
import com.prirara.retouch.App
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.repositorys.freeplan.service.ServiceFreePlanInfoRepository
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import timber.log.Timber

class ImgUseUploadRecordingRepository {
    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy { ImgUseUploadRecordingRepository() }
        /**
         * Returns one lazily created instance that all callers share.
         */
        fun getInstance() = instance
    }

    private val dao = AppDatabase.getInstance(App.getContext()).imgUseUploadRecordingDao()

    suspend fun loadAll(): List<ImgUseUploadRecordingBean>? {
        return dao.loadAll()
    }

    suspend fun uploadLocalImgUseRecording() {
        if (!NetworkUtil.isNetWorkAvailable(App.getContext())) return

        val allRecordList = loadAll()
        // A null or empty table means there is nothing to send, so no server call is made.
        if (allRecordList.isNullOrEmpty()) return

        // Each record passes through map and then collect before the next one starts, so it is
        // deleted only after its own request returns success. For example, with three records and
        // one failure, one row stays and the refresh is skipped.
        allRecordList.asFlow()
            .onCompletion {
                // Once every local record has been uploaded and removed, refresh the free plan
                if (loadAll().isNullOrEmpty()) {
                    Timber.tag("免费计划").d("所有本地记录上传成功，刷新免费计划")
                    FreePlanInfoRepository.instance.updateFreePlanInfoByServiceData(null)
                }
            }
            .map {
                val protoBean = ServiceFreePlanInfoRepository.getInstance().updateFreePlanImageCount()
                if ("success" == protoBean?.status) {
                    Timber.tag("免费计划").d("本地使用记录上传成功")
                    true to it
                } else {
                    false to it
                }
            }
            .collect {
                if (it.first) {
                    dao.deleteBean(it.second)
                }
            }
    }
}
