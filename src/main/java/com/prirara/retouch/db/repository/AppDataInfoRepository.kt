/*
 * Records per-day usage counts (app launches and banner, interstitial and native ad shows) in a
 * Room table and reads them back, using the generated DAO and raw cursor queries. A lazily created
 * singleton resolves the DAO once from the app database. Each public operation follows the same
 * path: getTodayData loads today's row on the IO dispatcher, a counter is changed, and insertData
 * writes the whole row back inside a transaction. showRemoveAdSubVip reads today's interstitial
 * count to decide whether the remove-ads offer may appear.
 */
package com.prirara.retouch.db.repository

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.data.AppUsageBean
import app.source.AppDataInfoDaoImpl
import app.source.AppDataInfoDao
import com.sysalor.common.util.DateUtil
import com.prirara.retouch.App
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.db.AppDatabase_Impl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class AppDataInfoRepository {

    /**
     * Typed as the interface, but every database method casts it to AppDataInfoDaoImpl to reach
     * its database and insertion adapter.
     */
    private val dao: AppDataInfoDao

    companion object {
        /**
         * Built on first access, so the database and DAO are opened only when the repository is
         * first used.
         */
        val instance: AppDataInfoRepository by lazy { AppDataInfoRepository() }

        // Callers use both names; the JVM name keeps this apart from the getter of instance.
        @JvmName("obtain")
        fun getInstance() = instance
    }

    init {
        // The cast to the generated implementation is needed because the appDataInfoDao field is
        // read and set directly on it.
        val impl = AppDatabase.getInstance(App.instance) as AppDatabase_Impl
        // DAO 实例按需创建，双重检查加锁
        dao = impl.appDataInfoDao ?: synchronized(impl) {
            if (impl.appDataInfoDao == null) {
                impl.appDataInfoDao = AppDataInfoDaoImpl(impl)
            }
            impl.appDataInfoDao
        }
    }

    suspend fun initTodayInfo() {
        withContext(Dispatchers.IO) {
            // If today already has a row, its launch count goes up by one; otherwise a new row
            // starts at 1. For example, the first launch of a day gives inCount 1 and the next
            // gives 2.
            val dbAppDataInfo = getTodayData()
            val appDataInfo: AppUsageBean = if (dbAppDataInfo != null) {
                dbAppDataInfo.inCount++
                dbAppDataInfo
            } else {
                AppUsageBean().apply {
                    // Same day key that getTodayData queries by, so the row created here is the
                    // one later lookups find.
                    enterTime = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd")
                    inCount = 1
                }
            }

            insertData(appDataInfo)
        }
    }

    /**
     * Does not switch dispatchers itself; every caller in this class already runs it inside
     * withContext(Dispatchers.IO).
     */
    suspend fun insertData(appDataInfo: AppUsageBean) {
        val daoImpl = dao as AppDataInfoDaoImpl
        daoImpl.database.assertNotSuspendingTransaction()
        // The transaction is always ended in finally; it commits only if setTransactionSuccessful
        // was reached, so an insert failure rolls back.
        daoImpl.database.beginTransaction()
        try {
            daoImpl.insertionAdapter.insert(appDataInfo)
            daoImpl.database.setTransactionSuccessful()
        } finally {
            daoImpl.database.endTransaction()
        }

        Timber.tag("App 使用数据").d(appDataInfo.toString())
    }

    suspend fun addShowBannerAdCount() {
        withContext(Dispatchers.IO) {
            // With no row for today nothing is counted, so initTodayInfo must have run that day
            // for ad counts to be kept.
            val dbAppDataInfo = getTodayData() ?: return@withContext null
            dbAppDataInfo.bannerAdShowCount++
            insertData(dbAppDataInfo)
        }
    }

    suspend fun addShowInterstitialCount() {
        withContext(Dispatchers.IO) {
            val dbAppDataInfo = getTodayData() ?: return@withContext null
            dbAppDataInfo.insertShowCount++
            insertData(dbAppDataInfo)
        }
    }

    suspend fun addShowNativeAdCount() {
        withContext(Dispatchers.IO) {
            val dbAppDataInfo = getTodayData() ?: return@withContext null
            dbAppDataInfo.nativeAdShowCount++
            insertData(dbAppDataInfo)
        }
    }

    suspend fun getTodayData(): AppUsageBean? {
        return withContext(Dispatchers.IO) {
            val today = DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd")
            val daoImpl = dao as AppDataInfoDaoImpl
            var appDataInfo: AppUsageBean? = null
            // The second argument is the number of bound parameters and matches the single
            // placeholder.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM appdatainfobean WHERE in_time=?", 1)
            query.bindLong(1, today)
            daoImpl.database.assertNotSuspendingTransaction()
            // Runs the query without a cancellation signal.
            val cursor: Cursor = DBUtil.query(daoImpl.database, query, false, null)
            try {
                // Column indexes are resolved once before reading; a missing column throws instead
                // of reading the wrong field.
                val inTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "in_time")
                val entriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_of_entries")
                val interstitialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_interstitial_count")
                val nativeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_native_count")
                val bannerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_banner_ad_count")
                val freeTrialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_free_trial_count")
                // Only the first matching row is read; with no match the method returns null.
                if (cursor.moveToFirst()) {
                    appDataInfo = AppUsageBean().apply {
                        enterTime = cursor.getLong(inTimeIndex)
                        inCount = cursor.getInt(entriesIndex)
                        insertShowCount = cursor.getInt(interstitialIndex)
                        nativeAdShowCount = cursor.getInt(nativeIndex)
                        bannerAdShowCount = cursor.getInt(bannerIndex)
                        freeTrialShowCount = cursor.getInt(freeTrialIndex)
                    }
                }
            } finally {
                // Closing the cursor and releasing the query back to Room's pool happen even when
                // reading throws.
                cursor.close()
                query.release()
            }
            appDataInfo
        }
    }

    suspend fun getAppDataInfoList(): ArrayList<AppUsageBean> {
        return withContext(Dispatchers.IO) {
            val daoImpl = dao as AppDataInfoDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM APPDATAINFOBEAN", 0)
            daoImpl.database.assertNotSuspendingTransaction()
            val cursor: Cursor = DBUtil.query(daoImpl.database, query, false, null)
            val list: ArrayList<AppUsageBean>
            try {
                val inTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "in_time")
                val entriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_of_entries")
                val interstitialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_interstitial_count")
                val nativeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_native_count")
                val bannerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_banner_ad_count")
                val freeTrialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_free_trial_count")
                // Sized from the cursor's row count so adding rows does not grow the list.
                list = ArrayList(cursor.count)
                // Reads every row in table order; an empty table gives an empty list.
                while (cursor.moveToNext()) {
                    val appDataInfo = AppUsageBean()
                    appDataInfo.enterTime = cursor.getLong(inTimeIndex)
                    appDataInfo.inCount = cursor.getInt(entriesIndex)
                    appDataInfo.insertShowCount = cursor.getInt(interstitialIndex)
                    appDataInfo.nativeAdShowCount = cursor.getInt(nativeIndex)
                    appDataInfo.bannerAdShowCount = cursor.getInt(bannerIndex)
                    appDataInfo.freeTrialShowCount = cursor.getInt(freeTrialIndex)
                    list.add(appDataInfo)
                }
            } finally {
                cursor.close()
                query.release()
            }
            list
        }
    }

    suspend fun showRemoveAdSubVip(): Boolean {
        val adInfo = getTodayData()
        // An interstitial count of 2 still returns true, while 3 returns false.
        if (adInfo == null || adInfo.insertShowCount > 2) {
            //没有今日数据或插屏广告已超过 2 次，不弹去掉广告内购订阅
            return false
        }

        return true
    }
}
