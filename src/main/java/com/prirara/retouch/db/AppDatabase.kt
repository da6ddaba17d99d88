/*
 * Provides one shared Room database for the app and exposes its DAOs. Existing databases are
 * upgraded through a chain of registered migrations, and callers obtain it through getInstance.
 */
package com.prirara.retouch.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.DbMigrations
import app.source.ImgUseUploadRecordingDao
import app.source.VideoDataDao
import app.source.Observer
import app.source.RemoteDao

abstract class AppDatabase : RoomDatabase() {

    abstract val freePlanInfoDao: Observer

    abstract fun getRemoteDao(): RemoteDao

    abstract fun imgUseUploadRecordingDao(): ImgUseUploadRecordingDao

    abstract fun videoDataDao(): VideoDataDao

    companion object {
        /**
         * Volatile makes a newly built instance visible to threads that read it outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: buildDatabase(
                        context
                    ).also { INSTANCE = it }
            }

        /**
         * Room applies the registered migrations in sequence when the stored schema version is
         * older than the declared one.
         */
        private fun buildDatabase(context: Context): AppDatabase = Room.databaseBuilder(
            context,
            AppDatabase::class.java, "RetouchLeap-db"
        ).addMigrations(DbMigrations.migration34)
            .addMigrations(DbMigrations.migration45)
            .addMigrations(DbMigrations.migration56)
            .addMigrations(DbMigrations.migration67)
            .addMigrations(DbMigrations.migration78)
            .build()
    }
}
