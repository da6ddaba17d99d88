/*
 * Room schema migrations for the material database; each Migration runs raw SQL when upgrading
 * from its start version to its end version, and Room chains them in version order.
 */
package material.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MaterialDbMigrations {

    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // A NOT NULL column needs a DEFAULT so existing rows get a value; every existing row
            // receives 6.
            database.execSQL("ALTER TABLE `material_package_bean` ADD COLUMN `theme_package_style` INTEGER NOT NULL DEFAULT 6")
        }
    }
    /**
     * 数据库版本升级：2 -> 3
     *
     * 删除分类 13 中除 import_font 以外的素材包
     */
    val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("delete from material_package_bean where category_id = 13 and theme_package_id != 'import_font'")
        }
    }
}
