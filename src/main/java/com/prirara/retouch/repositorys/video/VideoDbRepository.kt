/*
 * Inserts and looks up tutorial video records on Dispatchers.IO. It uses a DAO taken lazily from
 * the app database on first use and is shared as a lazy singleton.
 */
package com.prirara.retouch.repositorys.video

import app.source.VideoDataDao
import app.data.StateBean
import com.sysalor.common.util.FileUtil
import com.prirara.retouch.App
import com.prirara.retouch.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoDbRepository {

    val videoDao: VideoDataDao by lazy {
        AppDatabase.getInstance(App.instance).videoDataDao()
    }

    companion object {
        val instance: VideoDbRepository by lazy { VideoDbRepository() }
    }

    suspend fun insertVideoData(data: List<StateBean>) {
        withContext(Dispatchers.IO) {
            videoDao.insert(data)
        }
    }

    /**
     * True only when a record exists and its stored url still names an existing file, so a record
     * whose file was deleted counts as absent.
     */
    suspend fun resourceExists(name: String): Boolean = withContext(Dispatchers.IO) {
        val videoData = videoDao.getByKey(name)
        videoData != null && FileUtil.isFileExist(videoData.url)
    }

}
