/*
 * Room database that exposes the recent-sticker DAO through one lazily built instance for the
 * whole process.
 */
package com.sysalor.editor.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sysalor.editor.db.dao.RecentStickerDao

abstract class EditorDatabase : RoomDatabase() {

    companion object {

        @Volatile
        private var instance: EditorDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): EditorDatabase = instance ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a database. The destructive fallback recreates the schema and drops all
            // rows when no migration matches the stored version.
            instance ?: Room.databaseBuilder(context, EditorDatabase::class.java, "sysalor_sticker-db")
                .fallbackToDestructiveMigration()
                .build()
                .apply { instance = this }
        }
    }

    abstract fun recentStickerDao(): RecentStickerDao
}
