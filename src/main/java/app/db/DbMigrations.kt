package app.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Upgrade steps of AppDatabase from version 3 to version 8. Each step creates the tables of the
 * version 8 schema that the file does not have yet and leaves the tables it has as they are, so an
 * older file ends up with every table whichever step it starts from.
 */
object DbMigrations {

    private val tables = arrayOf(
        "CREATE TABLE IF NOT EXISTS `AppDataInfoBean` (`in_time` INTEGER NOT NULL, `number_of_entries` INTEGER NOT NULL, `show_interstitial_count` INTEGER NOT NULL, `show_native_count` INTEGER NOT NULL, `show_banner_ad_count` INTEGER NOT NULL, `show_free_trial_count` INTEGER NOT NULL, PRIMARY KEY(`in_time`))",
        "CREATE TABLE IF NOT EXISTS `FreePlanInfoBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `free_count` INTEGER NOT NULL, `excitation_number` INTEGER NOT NULL, `excitation_has_notify_users` INTEGER NOT NULL, `use_count` INTEGER NOT NULL, `is_week` INTEGER NOT NULL, `plan_start_date` INTEGER NOT NULL, `plan_end_date` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `RemoteBean` (`remote_key` TEXT NOT NULL, `remote_value` TEXT NOT NULL, PRIMARY KEY(`remote_key`))",
        "CREATE TABLE IF NOT EXISTS `ImgUseUploadRecordingBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recording_date` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `VideoDataBean` (`version_code` INTEGER NOT NULL, `video_name` TEXT NOT NULL, `local_path` TEXT NOT NULL, PRIMARY KEY(`video_name`))"
    )

    val migration34: Migration = createMissingTables(3, 4)

    val migration45: Migration = createMissingTables(4, 5)

    val migration56: Migration = createMissingTables(5, 6)

    val migration67: Migration = createMissingTables(6, 7)

    val migration78: Migration = createMissingTables(7, 8)

    private fun createMissingTables(startVersion: Int, endVersion: Int) =
        object : Migration(startVersion, endVersion) {
            override fun migrate(database: SupportSQLiteDatabase) {
                tables.forEach { database.execSQL(it) }
            }
        }
}
