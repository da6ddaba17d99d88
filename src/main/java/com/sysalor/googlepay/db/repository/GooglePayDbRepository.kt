package com.sysalor.googlepay.db.repository

import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import app.googlepay.db.dao.VipInfoDao
import app.googlepay.db.dao.VipInfoDaoImpl
import app.googlepay.db.dao.VipInfoFirstQuery
import app.googlepay.db.dao.VipInfoInsertTask
import app.googlepay.db.dao.VipInfoListQuery
import com.sysalor.common.BaseContext
import com.sysalor.googlepay.db.GooglePayLibDatabase
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The stored purchases (GooglePayLibDatabase, one row per product). Every call runs on the IO
 * dispatcher.
 */
class GooglePayDbRepository private constructor(private val database: GooglePayLibDatabase) {

    companion object {
        @Volatile
        private var instance: GooglePayDbRepository? = null

        /** The repository over the app's purchase database, opened on first use. */
        fun getDatabase(): GooglePayDbRepository = instance ?: synchronized(this) {
            instance ?: GooglePayDbRepository(
                Room.databaseBuilder(
                    BaseContext.instance.context,
                    GooglePayLibDatabase::class.java,
                    "googlepay_lib-db"
                ).build()
            ).also { instance = it }
        }
    }

    val dao: VipInfoDao = VipInfoDaoImpl(database)

    private val daoImpl: VipInfoDaoImpl
        get() = dao as VipInfoDaoImpl

    /** Adds the purchase, replacing a stored row of the same product. */
    suspend fun insertVipInfo(bean: GooglePayVipInfoBean) = withContext(Dispatchers.IO) {
        VipInfoInsertTask(daoImpl, bean).call()
    }

    /** Stores the bean's row, replacing the product's earlier one (the DAO's insert or replace; it has no update). */
    suspend fun updateVipInfo(bean: GooglePayVipInfoBean) = withContext(Dispatchers.IO) {
        VipInfoInsertTask(daoImpl, bean).call()
    }

    /** Every stored purchase. */
    suspend fun getVipInfos(): List<GooglePayVipInfoBean> = withContext(Dispatchers.IO) {
        VipInfoListQuery(daoImpl, RoomSQLiteQuery.acquire("select * from googlepayvipinfobean", 0)).call()
    }

    /** Whether a stored subscription is on account hold (notification type 5). */
    suspend fun isAccountHold(): Boolean = withContext(Dispatchers.IO) {
        VipInfoFirstQuery(
            daoImpl,
            RoomSQLiteQuery.acquire("select * from googlepayvipinfobean where notification_type=5 limit 1", 0)
        ).call() != null
    }

    /** Removes every stored purchase. */
    suspend fun clearVipInfo() = withContext(Dispatchers.IO) {
        val statement = database.compileStatement("DELETE FROM googlepayvipinfobean")
        database.runInTransaction { statement.executeUpdateDelete() }
    }
}
