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

    /** Rewrites the stored row of the bean's product; nothing is written when there is none. */
    suspend fun updateVipInfo(bean: GooglePayVipInfoBean) = withContext(Dispatchers.IO) {
        val statement = database.compileStatement(
            "UPDATE `GooglePayVipInfoBean` SET `product_type` = ?, `order_id` = ?, `purchase_time` = ?, " +
                "`purchase_token` = ?, `vip_status` = ?, `has_show_account_hold_tips` = ?, " +
                "`notification_type` = ? WHERE `product_id` = ?"
        )
        statement.bindLong(1, bean.productType.toLong())
        statement.bindString(2, bean.orderId)
        statement.bindLong(3, bean.purchaseTime)
        statement.bindString(4, bean.purchaseToken)
        statement.bindLong(5, bean.vipStatus.toLong())
        statement.bindLong(6, if (bean.hasShowAccountHoldTips) 1L else 0L)
        statement.bindLong(7, bean.notificationType.toLong())
        statement.bindString(8, bean.productId)
        database.runInTransaction { statement.executeUpdateDelete() }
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
