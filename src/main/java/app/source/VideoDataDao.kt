package app.source

import app.data.StateBean

/**
 * Data access for the VideoDataBean table: downloaded tutorial videos by name. The calls block, so
 * callers run them off the main thread.
 */
interface VideoDataDao {

    /**
     * Every stored video.
     */
    val all: List<StateBean>

    /**
     * Inserts the videos in one transaction, replacing rows with the same name.
     */
    fun insert(data: List<StateBean>)

    /**
     * The stored video with this name, or null when there is none.
     */
    fun getByKey(name: String): StateBean?

    /**
     * Removes the stored video with this name.
     */
    fun deleteByName(name: String)
}
