package app.source

import com.prirara.retouch.db.bean.FreePlanInfoBean

/**
 * Data access for the FreePlanInfoBean table, which holds at most one plan.
 */
interface Observer {

    /**
     * Inserts the plan, replacing the row with the same id.
     */
    suspend fun insert(freePlanInfoBean: FreePlanInfoBean)

    /**
     * The stored plan, or null when the table is empty.
     */
    suspend fun getFreePlanInfo(): FreePlanInfoBean?

    /**
     * Removes every stored plan.
     */
    fun deleteAll()
}
