/*
 * Tracks recently used stickers by file path through the editor database DAO, which the lazy
 * singleton obtains once at construction. Each add reuses the record found for the path and bumps
 * its use count and timestamp, or creates one with a count of one. The record is then saved, and
 * the recentStickers property exposes the DAO's list as LiveData.
 */
package com.sysalor.editor.repository.sticker

import androidx.lifecycle.LiveData
import com.sysalor.common.BaseContext
import com.sysalor.editor.bean.db.RecentStickerBean
import com.sysalor.editor.db.EditorDatabase
import com.sysalor.editor.db.dao.RecentStickerDao
import timber.log.Timber

class StickerDbRepository {
    val dao: RecentStickerDao

    companion object {
        val instance: StickerDbRepository by lazy {
            StickerDbRepository()
        }
    }

    init {
        dao = EditorDatabase.getInstance(BaseContext.instance.context).recentStickerDao()
    }

    /**
     * A second add of the same path saves the found record with useCount 2 and a fresh addTime
     * rather than building a new bean.
     */
    suspend fun addSticker(filePath: String) {
        var stickerByFilePath = dao.getStickerByFilePath(filePath)
        if (stickerByFilePath == null) {
            stickerByFilePath = RecentStickerBean()
            stickerByFilePath.filePath = filePath
            stickerByFilePath.useCount = 1
            stickerByFilePath.addTime = System.currentTimeMillis()
        } else {
            stickerByFilePath.addTime = System.currentTimeMillis()
            stickerByFilePath.useCount = stickerByFilePath.useCount + 1
        }

        Timber.d(stickerByFilePath.toString())
        dao.addRecentSticker(stickerByFilePath)
    }


    /**
     * The getter calls the DAO on every access instead of caching the result.
     */
    val recentStickers: LiveData<MutableList<RecentStickerBean>>
        get() = dao.getAllRecentStickers()
}
