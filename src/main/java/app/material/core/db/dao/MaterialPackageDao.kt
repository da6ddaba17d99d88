/*
 * Room access to stored material packages: replacing inserts, deletes, and reads by category or
 * theme, each either as a one-off list or as LiveData that Room refreshes when the table changes.
 */
package app.material.core.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sysalor.material.bean.db.MaterialPackageBean

/**
 * 素材包表 material_package_bean 的数据访问，实现见 app.material.db.dao.MaterialPackageDaoImpl。
 */
@Dao
interface MaterialPackageDao {
    /**
     * A package whose primary key is already stored replaces the old row instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(materialPackageBeans: List<MaterialPackageBean>)

    @Delete
    fun delete(materialPackageBeans: List<MaterialPackageBean>)

    /**
     * Newest first by add_time; this call blocks and returns the rows once.
     */
    @Query("select * from material_package_bean where category_id in (:categoryIds) order by add_time desc")
    fun findByCategoryIds(categoryIds: List<Int>): List<MaterialPackageBean>

    /**
     * The same query as findByCategoryIds, delivered again whenever material_package_bean changes
     * while observed.
     */
    @Query("select * from material_package_bean where category_id in (:categoryIds) order by add_time desc")
    fun observeByCategoryIds(categoryIds: List<Int>): LiveData<List<MaterialPackageBean>>

    /**
     * No order is given, so rows come back in whatever order SQLite reads them.
     */
    @Query("select * from material_package_bean where theme_id = :themeId")
    fun queryPackagesByThemeId(themeId: String): List<MaterialPackageBean>

    @Query("select * from material_package_bean where theme_id = :themeId")
    fun observePackagesByThemeId(themeId: String): LiveData<List<MaterialPackageBean>>

    /**
     * One page of packages in the given categories and lock types, newest first.
     */
    @Query("select * from material_package_bean where category_id in (:categoryIds) and ad_lock in (:adLocks) order by add_time desc limit :limit offset :offset")
    fun queryPackages(categoryIds: List<Int>, adLocks: List<Int>, limit: Int, offset: Int): List<MaterialPackageBean>
}
