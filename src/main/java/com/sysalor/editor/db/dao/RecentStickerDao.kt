/*
 * Room DAO for the recent-sticker table. It inserts or replaces entries, streams all of them
 * newest-first by lastTime, and looks up one entry by file path.
 */
package com.sysalor.editor.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sysalor.editor.bean.db.RecentStickerBean

/**
 * REPLACE makes an insert whose primary key already exists overwrite that row. The LiveData query
 * emits again whenever the table changes.
 */
@Dao
interface RecentStickerDao {

    /**
     * 添加最近使用的表情
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addRecentSticker(recentStickerBean: RecentStickerBean)

    /**
     * 取得所有最近使用的表情
     */
    @Query("select * from RecentStickerBean order by lastTime desc")
    fun getAllRecentStickers(): LiveData<MutableList<RecentStickerBean>>

    /**
     * 查询文件path是否存在
     */
    @Query("select * from RecentStickerBean where `filePath`= :filePath limit 1")
    suspend fun getStickerByFilePath(filePath: String): RecentStickerBean?
}
