/*
 * Stores and reads the app's remote configuration: fetchRemoteConfig requests entries over
 * Retrofit and passes them through RemoteKeyInfoMapper and RemoteConfigConsumer, while insert
 * rewrites the DAO table on a pool thread. The suspend getters read values from remoteDao on
 * Dispatchers.IO. The Int, Boolean and JSON readers are built on getString and fall back to the
 * caller's default on a miss or an error.
 */
package com.prirara.retouch.repositorys.remote

import android.text.TextUtils
import app.material.MagicCutApi
import app.data.RemoteBean
import app.source.RemoteDao
import app.remote.config.RemoteConfigConsumer
import app.remote.config.RemoteKeyInfoMapper
import app.rx.normalSingleSchedulers
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.net.RetrofitClient
import com.google.gson.Gson
import com.prirara.retouch.App
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.db.AppDatabase
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 远程的配置文件请求
 */
class AppRemoteConfig private constructor(var remoteDao: RemoteDao) {

    /**
     * Logs an analytics event before the request is built, so each call is counted even if the
     * request later fails.
     */
    fun fetchRemoteConfig(): Single<List<RemoteBean>> {
        App.getContext().analysis("后台_策略请求")
        Timber.tag("RetouchLeapRemoteConfig").d("从服务器更新新的配置文件")
        val map = HashMap<String, String>().apply {
            putAll(RetouchApi.getCommonParams())
        }

        // Nothing is sent until the returned Single is subscribed; the consumer sees the mapper's
        // output only on success.
        return RetrofitClient.instance.create(MagicCutApi::class.java)
            .getRemoteConfig(map)
            .map(RemoteKeyInfoMapper(this))
            .doOnSuccess(RemoteConfigConsumer(this))
            .compose(normalSingleSchedulers())
    }

    /**
     * Replaces the stored config with [list] on a pool thread (AppRemoteConfigInsert).
     */
    fun insert(list: List<RemoteBean>?) {
        ThreadPoolUtil.execute(AppRemoteConfigInsert(this, list))
    }

    suspend fun getString(key: String?, defaultValue: String): String {
        return withContext(Dispatchers.IO) {
            try {
                val returnValue: String? = remoteDao.getRemoteValue(key)
                // A missing row and an empty string both yield defaultValue, and a DAO exception
                // below does too.
                if (returnValue.isNullOrEmpty()) defaultValue
                else returnValue
            } catch (e: Throwable) {
                defaultValue
            }
        }
    }

    suspend fun getInt(key: String?, defaultValue: Int): Int {
        val returnValue = getString(key, defaultValue.toString())
        return try {
            // Missing values arrive here as the default's text, so only stored non-numeric text
            // such as "abc" reaches the catch.
            returnValue.toInt()
        } catch (e: Throwable) {
            defaultValue
        }
    }

    suspend fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        val returnValue = getString(key, defaultValue.toString())
        return try {
            // toBoolean never throws: only "true", in any case, gives true, so a stored "yes"
            // returns false even when defaultValue is true.
            returnValue.toBoolean()
        } catch (e: Throwable) {
            defaultValue
        }
    }

    suspend fun <T> getBeanData(key: String?, clazz: Class<T>): T? {
        return try {
            val json = getString(key, "")
            // Missing or empty values return null without parsing, and malformed JSON is caught to
            // give null.
            if (!TextUtils.isEmpty(json)) {
                Gson().fromJson(json, clazz)
            } else {
                null
            }
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        @get:JvmName("instanceValue")
        private var instance: AppRemoteConfig? = null
            get() {
                // The first access builds the instance from the database's DAO under the lock, and
                // later accesses return it without locking.
                if (field == null) {
                    synchronized(this) {
                        if (field == null) {
                            val appDatabase: AppDatabase =
                                AppDatabase.getInstance(App.getContext())
                            field = AppRemoteConfig(appDatabase.getRemoteDao())
                        }
                    }
                }
                return field
            }

        /**
         * The getter always fills the field, so the !! fails only if construction threw.
         */
        fun getInstance(): AppRemoteConfig {
            return instance!!
        }
    }
}
