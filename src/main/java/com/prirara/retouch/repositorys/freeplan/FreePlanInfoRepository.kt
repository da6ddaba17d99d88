/*
 * Keeps a single locally stored free-plan record in step with the remote "free_plan" config and
 * with server-side image-use counts. updateFreePlanConfig is the main entry: it creates a record
 * when none exists, refreshes it while the plan is still valid, and after expiry either resets the
 * server count or moves the start time before rebuilding the record through addFreePlan.
 * updateFreePlanUseCount records each use locally and on the server, and saves a dated upload
 * record when the server call fails. All methods share the DAO table through the lazily created
 * singleton, and addFreePlan leaves that table with exactly one row.
 */
package com.prirara.retouch.repositorys.freeplan

import com.sysalor.common.util.DateUtil
import com.prirara.retouch.App
import com.prirara.retouch.bean.freeplan.ServiceFreePlanInfoBean
import com.prirara.retouch.bean.vip.FreePlanBean
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.db.bean.FreePlanInfoBean
import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean
import com.prirara.retouch.repositorys.freeplan.service.ServiceFreePlanInfoRepository
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Calendar

/**
 * 免费计划管理
 */
class FreePlanInfoRepository {

    private val tag = "免费计划"

    /**
     * Read once when the singleton is first built, so App.instance must already be set by then.
     */
    private val freePlanInfoDao = AppDatabase.getInstance(App.instance).freePlanInfoDao

    companion object {
        /**
         * The default lazy delegate is synchronized, so only one repository and one DAO reference
         * exist.
         */
        val instance: FreePlanInfoRepository by lazy {
            FreePlanInfoRepository()
        }
    }

    suspend fun addFreePlan(freePlanBean: FreePlanBean, isNewUser: Boolean) =
        withContext(Dispatchers.IO) {
            Timber.tag(tag).d("新增免费计划---->")
            // New users get their start time and counts from getNewUserInfo, and existing users
            // from getFreePlanImageCount. Both results have the same shape.
            val serviceFreePlanInfoBean = if (!isNewUser) {
                Timber.tag(tag).d("不是新用户，使用getImgNumber接口")
                ServiceFreePlanInfoRepository.getInstance().getFreePlanImageCount()
            } else {
                Timber.tag(tag).d("是新用户, 使用getNewUser接口")
                ServiceFreePlanInfoRepository.getInstance().getNewUserInfo()
            }

            // A server failure leaves the existing local record in place.
            if (serviceFreePlanInfoBean == null) {
                Timber.tag(tag).d("添加免费计划失败, 原因：服务器端获取数据失败")
                return@withContext
            }

            val planStartDate = serviceFreePlanInfoBean.startTime
            val day = if (freePlanBean.is_week) {
                7
            } else {
                1
            }
            // Called with Calendar.DATE and 7 for a weekly plan or 1 otherwise, using the server's
            // start time rather than the device clock.
            val planEndDate = DateUtil.addDate(planStartDate, Calendar.DATE, day)

            val localFreePlanInfoBean = getFreePlanInfoData()
            // This is false only when the server's excitation count is positive and above the
            // local one. For example, local 2 and server 3 gives false, and
            // updateNotifyExcitationStatus later sets it back to true. With no local record it is
            // true.
            val isSendNotified =
                if (localFreePlanInfoBean == null) {
                    true
                } else {
                    !(serviceFreePlanInfoBean.excitationNumber > 0 &&
                            serviceFreePlanInfoBean.excitationNumber > localFreePlanInfoBean.excitationNumber)
                }

            val freePlanInfoBean = FreePlanInfoBean().also {
                it.isWeek = freePlanBean.is_week
                it.freeCount = freePlanBean.free_count
                it.useCount = serviceFreePlanInfoBean.imgNumber
                it.excitationNumber = serviceFreePlanInfoBean.excitationNumber
                it.planStartDate = planStartDate
                it.planEndDate = planEndDate
                it.excitationHasNotifyUsers = isSendNotified
            }

            // Deleting before inserting keeps the table at a single row, which getFreePlanInfo
            // then reads.
            freePlanInfoDao.deleteAll()
            freePlanInfoDao.insert(freePlanInfoBean)
            Timber.tag(tag).d("添加免费计划成功")
            Timber.tag(tag).d("当前免费计划%s", freePlanInfoBean)
        }

    /**
     * Does nothing when there is no local record. The change is stored only locally and is not
     * sent to the server.
     */
    suspend fun addFreePlanAvailableCount(count: Int) {
        freePlanInfoDao.getFreePlanInfo()?.let {
            it.freeCount += count
            freePlanInfoDao.insert(it)
        }
    }

    /**
     * 获取本地免费计划
     */
    suspend fun getFreePlanInfoData() = try {
        // Any read exception is turned into null, so callers cannot tell a failed read from a
        // missing plan.
        freePlanInfoDao.getFreePlanInfo()
    } catch (e: Exception) {
        null
    }

    /**
     * Resets the server count first, then rebuilds the plan through the new-user path, which reads
     * getNewUserInfo. When the remote config is missing, the fallback bean is used instead.
     */
    suspend fun resetFreePlan() {
        val data = AppRemoteConfig.getInstance()
            .getBeanData(
                "free_plan",
                FreePlanBean::class.java
            )
            ?.also { it.isReady = true } ?: FreePlanBean(1, true, false)
        ServiceFreePlanInfoRepository.getInstance().resetFreePlanImageCount()
        addFreePlan(data, true)
    }

    /**
     * 更新本地免费计划信息
     */
    suspend fun updateFreePlanConfig() = withContext(Dispatchers.IO) {

        // VIP users, and the state before App.instance.ready, leave the local plan untouched.
        if (App.instance.isVip) {
            Timber.tag(tag).d("是vip, 不更新免费计划")
            return@withContext
        }

        if (!App.instance.ready) {
            Timber.tag(tag).d("appsFlyer 归因回调未完成，不进行更新")
            return@withContext
        }

        // A remote bean is always marked ready. The fallback keeps whatever isReady its
        // constructor gives it, and the check below stops only in that case.
        val freePlanBean = AppRemoteConfig.getInstance()
            .getBeanData("free_plan", FreePlanBean::class.java)
            ?.also {
                it.isReady = true
            } ?: FreePlanBean(1, true, false)
        if (!freePlanBean.isReady) {
            Timber.tag(tag).d("未获取到 免费计划配置")
            return@withContext
        }

        Timber.tag(tag).d("远程配置的免费计划已获取---->")

        //获取本地免费计划信息
        val freePlanInfoBean = freePlanInfoDao.getFreePlanInfo()
        // With no local row there is nothing to compare against, so the plan is created from
        // config as if for a new user.
        if (freePlanInfoBean == null) {
            Timber.tag(tag).d("本地免费计划为空，开始新增--->")
            addFreePlan(freePlanBean, true)
            return@withContext
        }

        //获取服务器端免费计划
        val serviceFreePlanInfoBean =
            ServiceFreePlanInfoRepository.getInstance().getFreePlanImageCount()
                ?: return@withContext

        //计划未过期
        if (freePlanInfoBean.planEndDate >= serviceFreePlanInfoBean.currentTime) {
            Timber.tag(tag)
                .d(
                    "免费计划还在有效期内，当前时间${DateUtil.formatDate(
                        serviceFreePlanInfoBean.currentTime,
                        "yyyy-MM-dd HH:mm:ss"
                    )}, 到期时间${
                        DateUtil.formatDate(
                            freePlanInfoBean.planEndDate,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    }"
                )
            //服务器端激励次数大于本地时刷新本地数据
            if (serviceFreePlanInfoBean.excitationNumber > freePlanInfoBean.excitationNumber) {
                // Only a rise in the excitation count causes a refresh here. The use count is not
                // refreshed in this branch.
                updateFreePlanInfoByServiceData(serviceFreePlanInfoBean)
            }
            return@withContext
        }

        Timber.tag(tag)
            .d(
                "当前计划已过期：" +
                        "当前时间:${
                            DateUtil.formatDate(
                                serviceFreePlanInfoBean.currentTime,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        }, " +
                        "记录的到期时间:${
                            DateUtil.formatDate(
                                freePlanInfoBean.planEndDate,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        }"
            )

        //计划过期 判断次数是否用完， 如果用完更新ServiceFreePlanInfoBean 的参数
        val status = withContext(Dispatchers.IO) {
            // Either call returns a bean whose status decides whether to rebuild. A null response
            // gives a null status, which counts as failure.
            if (freePlanInfoBean.availableCount() <= 0) {
                Timber.tag(tag)
                    .d("可用次数已用完，重置次数及时间")
                ServiceFreePlanInfoRepository.getInstance().resetFreePlanImageCount()
            } else {
                Timber.tag(tag)
                    .d("还存在可用的次数，刷新起始时间")
                ServiceFreePlanInfoRepository.getInstance().updateFreePlanStartTime()
            }?.status
        }
        if ("success" == status) {
            Timber.tag(tag)
                .d("重置成功，重新刷新免费计划信息")
            // Runs as an existing user, so the new start time and counts come from
            // getFreePlanImageCount. On failure the expired record stays, and the next call
            // repeats this check.
            addFreePlan(freePlanBean, false)
        }
    }

    suspend fun updateFreePlanInfoByServiceData(
        serviceFreePlanInfoBean: ServiceFreePlanInfoBean? = null
    ) {
        // A caller's bean is used as given, and a server fetch happens only when none is passed.
        val freePlanInfoBean = serviceFreePlanInfoBean ?: ServiceFreePlanInfoRepository
            .getInstance()
            .getFreePlanImageCount()
        if (freePlanInfoBean == null) {
            return@updateFreePlanInfoByServiceData
        }
        //获取本地免费计划信息
        val localFreePlanInfoBean = getFreePlanInfoData() ?: return
        //更新次数使用以及激励次数
        localFreePlanInfoBean.useCount = freePlanInfoBean.imgNumber

        if (freePlanInfoBean.excitationNumber > localFreePlanInfoBean.excitationNumber) {
            localFreePlanInfoBean.excitationNumber = freePlanInfoBean.excitationNumber
            // Marks a raised count as not yet notified. This matches the rule addFreePlan applies.
            localFreePlanInfoBean.excitationHasNotifyUsers = false
        }

        freePlanInfoDao.insert(localFreePlanInfoBean)
    }

    /**
     * 更新次数统计：本地及服务器端记录使用次数
     */
    suspend fun updateFreePlanUseCount() = withContext(Dispatchers.IO) {
        if (App.instance.isVip) {
            //vip 不去统计次数
            return@withContext
        }

        //先本地统计
        val freePlanInfoBean = freePlanInfoDao.getFreePlanInfo()
        if (freePlanInfoBean == null) {
            // The freshly created record is not re-read, so the local increment below is skipped
            // for this use. The server report still runs.
            updateFreePlanConfig()
        } else {
            freePlanInfoBean.useCount += 1
            freePlanInfoDao.insert(freePlanInfoBean)
        }

        val serviceFreePlanInfoBean =
            ServiceFreePlanInfoRepository.getInstance().updateFreePlanImageCount()
        val status = serviceFreePlanInfoBean?.status
        // On failure, a row stamped with the current time is saved and the server refresh is
        // skipped. The local increment above is kept.
        if ("success" != status) {
            //记录图片使用本地失败
            Timber.tag(tag).d("上传图片使用次数统计失败，保存到本地")
            val imgUseUploadRecordingBean =
                ImgUseUploadRecordingBean().also {
                    it.recordingDate = System.currentTimeMillis()
                }
            AppDatabase.getInstance(App.instance).imgUseUploadRecordingDao().insert(
                imgUseUploadRecordingBean
            )
            return@withContext
        }

        Timber.tag(tag).d("服务器端记录次数成功")

        //本地无免费计划时刷新免费计划配置
        if (freePlanInfoBean == null) {
            // This second call handles the case where the earlier call could not create a local
            // record.
            updateFreePlanConfig()
            return@withContext
        }

        //从服务器端获取次数，刷新本地
        val imgNumberServiceFreePlanInfoBean =
            com.prirara.retouch.repositorys.freeplan.service.ServiceFreePlanInfoRepository.getInstance()
                .getFreePlanImageCount()
        // Unlike updateFreePlanInfoByServiceData, this overwrites the excitation count
        // unconditionally and leaves the notify flag unchanged.
        imgNumberServiceFreePlanInfoBean?.let {
            Timber.tag(tag).d("从服务器端获取图片次数成功$imgNumberServiceFreePlanInfoBean")
            //更新次数使用以及激励次数
            freePlanInfoBean.useCount = it.imgNumber
            freePlanInfoBean.excitationNumber = it.excitationNumber
            freePlanInfoDao.insert(freePlanInfoBean)
        }
    }

    suspend fun updateNotifyExcitationStatus() {
        getFreePlanInfoData()?.let {
            // Records that the user has been told about the current excitation count. Does nothing
            // when there is no local record.
            it.excitationHasNotifyUsers = true
            freePlanInfoDao.insert(it)
        }
    }
}
