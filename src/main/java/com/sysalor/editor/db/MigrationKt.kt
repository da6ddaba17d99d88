/*
 * Builds Room migrations from lambdas. The 2-to-3 migration empties the RecentStickerBean table
 * rather than converting its rows.
 */
@file:JvmName("MigrationKt")

package com.sysalor.editor.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_2_3: Migration = migrationOf(2, 3) {
    //清除老数据
    it.execSQL("delete from RecentStickerBean")
}

/**
 * Wraps the lambda in an anonymous Migration whose migrate runs it on the database Room passes in.
 */
fun migrationOf(startVersion: Int, endVersion: Int, sql: (database: SupportSQLiteDatabase) -> Unit) =
    object : Migration(startVersion, endVersion) {
        override fun migrate(database: SupportSQLiteDatabase) {
            sql(database)
        }
    }
