/*
 * Runnable that replaces all stored remote config rows with the given list, then records the
 * insert time in shared preferences.
 */
package com.prirara.retouch.repositorys.remote

import app.data.RemoteBean
import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.SPUtil
import timber.log.Timber

/**
 * 插入远程配置的数据
 */
internal class AppRemoteConfigInsert(
    private val config: AppRemoteConfig,
    private val list: List<RemoteBean>?
) : Runnable {
    override fun run() {
        try {
            // Clearing first means the table holds only the new list instead of mixing it with old
            // keys.
            config.remoteDao.deleteAll()
            Timber.tag("RetouchLeapRemoteConfig").d("插入数据")

            config.remoteDao.insertAll(list)
            val currentTimeMillis = System.currentTimeMillis()
            Timber.tag("RetouchLeapRemoteConfig").d(
                "插入数据完成 时间%s",
                DateUtil.formatDate(currentTimeMillis, "yyyy-MM-dd HH:mm:ss")
            )
            // Reached only when both DAO calls succeed, so the saved time marks the last complete
            // rewrite; any error is only printed.
            SPUtil.setSP("sp_insert_data_time", currentTimeMillis)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
