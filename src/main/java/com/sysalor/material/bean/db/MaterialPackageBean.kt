package com.sysalor.material.bean.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 素材包（素材中心数据库表 material_package_bean）。
 * The editor module keeps its own copy (com.sysalor.editor.bean.material.MaterialPackageBean) and
 * converts to this one through Gson.
 */
@Entity(tableName = "material_package_bean")
class MaterialPackageBean : Serializable, Cloneable {
    @ColumnInfo(name = "theme_package_id")
    var themePackageId = "" // 为了确保唯一性

    @PrimaryKey
    @ColumnInfo(name = "theme_id")
    var themeId = "" // 来自于接口数据的id

    @ColumnInfo(name = "theme_package_description")
    var themePackageDescription: String? = null

    @ColumnInfo(name = "theme_package_title")
    var themePackageTitle: String? = null

    @ColumnInfo(name = "theme_image")
    var themeImage: String? = null // 素材小图集合

    @ColumnInfo(name = "material_beans")
    var materialBeans: List<MaterialDbBean>? = null

    @ColumnInfo(name = "category_id")
    var categoryId: Int? = null

    @ColumnInfo(name = "ad_lock")
    var adLock = 0

    @ColumnInfo(name = "theme_package_main_pic")
    var themePackageMainPic: String? = null

    /**
     * 0 means unset; MaterialDbRepository.savePackages stamps the save time.
     */
    @ColumnInfo(name = "add_time")
    var addTime: Long? = 0L

    /**
     * Rows stored before this column existed get 6 (MaterialDbMigrations.MIGRATION_1_2).
     */
    @ColumnInfo(name = "theme_package_style")
    var themePackageStyle = 6

    @Ignore
    var isDownload = false

    /**
     * Object.clone is shallow, so the copy shares the materialBeans list and its beans with the
     * original.
     */
    public override fun clone(): MaterialPackageBean {
        return super.clone() as MaterialPackageBean
    }
}
