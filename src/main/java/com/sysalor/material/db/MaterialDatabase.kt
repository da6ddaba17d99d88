/*
 * Room database with a single table of MaterialPackageBean rows, whose list fields go through
 * MaterialPackageListConverter. Callers share one instance from getInstance and reach rows through
 * its DAO; older files reach schema version 3 through the 1→2 and 2→3 migrations.
 */
package com.sysalor.material.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import material.db.migration.MaterialDbMigrations
import app.material.core.db.dao.MaterialPackageDao
import app.material.db.dao.MaterialPackageListConverter
import com.sysalor.material.bean.db.MaterialPackageBean

@Database(entities = [MaterialPackageBean::class], version = 3, exportSchema = false)
@TypeConverters(MaterialPackageListConverter::class)
abstract class MaterialDatabase : RoomDatabase() {
    abstract fun getMaterialPackageDao(): MaterialPackageDao

    companion object {
        @Volatile
        private var instance: MaterialDatabase? = null

        fun getInstance(context: Context): MaterialDatabase {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from building two databases, and @Volatile lets other threads see
            // the stored instance.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context, MaterialDatabase::class.java, "sysalor_material-db")
                    .addMigrations(MaterialDbMigrations.MIGRATION_1_2)
                    .addMigrations(MaterialDbMigrations.MIGRATION_2_3)
                    .allowMainThreadQueries()
                    .build().also { instance = it }
            }
        }
    }
}
