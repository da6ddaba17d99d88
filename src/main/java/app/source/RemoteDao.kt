package app.source

import app.data.RemoteBean

/**
 * Data access for the RemoteBean table: remote config values by key.
 */
interface RemoteDao {

    /**
     * The stored value for the key, or null when there is none.
     */
    suspend fun getRemoteValue(key: String?): String?

    /**
     * Inserts every bean, replacing rows with the same key.
     */
    fun insertAll(list: List<RemoteBean>?)

    /**
     * Removes every stored value.
     */
    fun deleteAll()
}
