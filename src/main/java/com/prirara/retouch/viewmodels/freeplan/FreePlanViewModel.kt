/*
 * A view model that reads and refreshes free-plan data through FreePlanInfoRepository's shared
 * instance, and checks for local image-use upload records. Every method is a suspend function and
 * must run in a coroutine. Both update methods call RetouchApi.getUserId() and then
 * updateFreePlanConfig(), in that order.
 */
package com.prirara.retouch.viewmodels.freeplan

import android.app.Application

import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.db.bean.FreePlanInfoBean
import com.prirara.retouch.db.repository.ImgUseUploadRecordingRepository
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.viewmodels.LifecycleAndroidViewModel

class FreePlanViewModel(application: Application) : LifecycleAndroidViewModel(application) {

    var freePlanInfoRepository: FreePlanInfoRepository =
        FreePlanInfoRepository.instance

    suspend fun fetchFreePlanInfo(): FreePlanInfoBean? {
        return FreePlanInfoRepository.instance.getFreePlanInfoData()
    }

    suspend fun updateFreePlanInfoConfig() {
        RetouchApi.getUserId()
        FreePlanInfoRepository.instance.updateFreePlanConfig()

    }

    suspend fun updateUserIdAndFreePlan(): Unit {
        RetouchApi.getUserId()
        FreePlanInfoRepository.instance.updateFreePlanConfig()
    }

    // 当前用户是否收到过激励用户通知
    // 无记录时默认返回true
    suspend fun excitationHasNotifyUsers(): Boolean {
        val freePlanInfoBean = freePlanInfoRepository.getFreePlanInfoData()
        return freePlanInfoBean?.let {
            // A null bean and a null flag on a present bean both give true.
            it.excitationHasNotifyUsers ?: true

        } ?: true
    }

    // 本地是否存在图片使用上传记录
    suspend fun hasLocalImgUseRecording(): Boolean {
        val recordList =
            ImgUseUploadRecordingRepository.getInstance().loadAll()
        // A null list from loadAll() counts as empty, so the result is false.
        return recordList?.isNotEmpty() == true
    }
}
