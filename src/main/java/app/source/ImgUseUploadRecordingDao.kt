package app.source

import com.prirara.retouch.db.bean.ImgUseUploadRecordingBean

/**
 * Data access for the ImgUseUploadRecordingBean table: image uses not yet reported to the server.
 */
interface ImgUseUploadRecordingDao {

    /**
     * Every stored record; empty when there is none.
     */
    suspend fun loadAll(): List<ImgUseUploadRecordingBean>

    /**
     * Inserts the records in one transaction, replacing rows with the same id.
     */
    suspend fun insert(vararg beans: ImgUseUploadRecordingBean)

    /**
     * Deletes the records with the ids of the given beans, in one transaction.
     */
    suspend fun deleteBean(vararg beans: ImgUseUploadRecordingBean)
}
