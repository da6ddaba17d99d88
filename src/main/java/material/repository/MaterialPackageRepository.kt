/*
 * Builds MaterialPackageBean objects from theme data and answers lookups on stored packages. In
 * loadThemePackages, the Retrofit response is mapped to theme package lists, each package is split
 * into its themes, and each theme goes through ThemeListBeanMapper, which calls back into
 * toPackageBean. The results are then collected into one list. Stored-package lookups go through
 * MaterialDbRepository and PicUrlMatcher. One lazily created instance is shared through the
 * companion.
 */
package material.repository

import android.text.TextUtils
import com.sysalor.material.bean.ThemePkg
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.DateUtil
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.config.AppConfig
import material.network.MaterialRetrofitClient
import material.network.ThemePackageListMapper

class MaterialPackageRepository {
    /**
     * Emits each theme package of a list on its own; an empty list emits nothing.
     */
    object ThemePackageListToObservable :
        Function<List<ThemePkg.DataBean.ThemePackageListBean>, Observable<ThemePkg.DataBean.ThemePackageListBean>> {
        override fun apply(t: List<ThemePkg.DataBean.ThemePackageListBean>): Observable<ThemePkg.DataBean.ThemePackageListBean> {
            return Observable.fromIterable(t)
        }
    }

    /**
     * Copies theme fields onto a new package and makes one MaterialDbBean per picture across all
     * app entries, in order. For example, entries with 3 and 2 pictures give five materials, and
     * categoryId comes from the first entry. With a null or empty appList, materialBeans and
     * categoryId stay unset.
     */
    fun toPackageBean(themeListBean: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean): MaterialPackageBean {
        val packageBean = MaterialPackageBean()
        packageBean.themeImage = themeListBean.themeImage
        packageBean.themePackageTitle = themeListBean.themeTitle
        packageBean.themePackageDescription = themeListBean.themePackageDescription
        packageBean.themeId = themeListBean.themeId
        // When AppConfig.sWeHaveInflated is true, the lock is cleared to 0 whatever the server
        // sent; each material below follows the same rule.
        packageBean.adLock = if (AppConfig.sWeHaveInflated) 0 else themeListBean.themeAdLock
        val materialList = mutableListOf<MaterialDbBean>()
        themeListBean.appList?.let { appList ->
            if (!appList.isNullOrEmpty()) {
                appList.forEachIndexed { index, artFilterAppListBean ->
                    if (index == 0) {
                        // Only the first entry sets the package category, even if later entries
                        // carry another one.
                        packageBean.categoryId = artFilterAppListBean.categoryId
                    }
                    artFilterAppListBean.picList?.let { picList ->
                        if (!picList.isNullOrEmpty()) {
                            picList.forEachIndexed { index2, picListBean ->
                                val materialBean = MaterialDbBean().apply {
                                    adLock = if (AppConfig.sWeHaveInflated) 0 else picListBean.adLock
                                    banner = artFilterAppListBean.banner
                                    categoryId = artFilterAppListBean.categoryId
                                    id = artFilterAppListBean.id
                                    titleBgColor = if (TextUtils.isEmpty(artFilterAppListBean.color)) {
                                        "#FC5730"
                                    } else {
                                        artFilterAppListBean.color
                                    }
                                    showIcon = artFilterAppListBean.showIcon
                                    iconPath = picListBean.icon
                                    pic = picListBean.pic
                                    // index2 counts pictures within one entry: an entry named X
                                    // with two pictures gives X0 and X1.
                                    themeName = artFilterAppListBean.name + index2
                                    thumbnailIcon = artFilterAppListBean.thumbnailIcon
                                    themeDescription = themeListBean.themeDescription
                                    idName = picListBean.idName
                                    themeTitle = themeListBean.themeTitle
                                    fusionParameter = artFilterAppListBean.mulPara.fusionParameter
                                    themeWebLink = themeListBean.themeWebLink
                                    downNum = themeListBean.downnum
                                    favor = themeListBean.favor
                                    cancelFavor = themeListBean.cancelfavor
                                }
                                materialList += materialBean
                            }
                        }
                    }
                }
                // Set only when appList is non-empty; entries with no pictures leave this an empty
                // list.
                packageBean.materialBeans = materialList
            }
        }
        return packageBean
    }

    /**
     * 免费使用截止时间（毫秒字符串）：当前时间后 2 小时。
     */
    fun getFreeDate(): String = DateUtil.addDate(11, 2).toString()

    /**
     * 查询符合条件的素材包,没有找到则返回 null
     */
    fun findMatchingPackage(themeId: String, picUrl: String): MaterialPackageBean? {
        // PicUrlMatcher looks only at the first stored package of the theme and returns a clone
        // narrowed to the matching material, or null.
        return PicUrlMatcher(picUrl).apply(MaterialDbRepository.getInstance().queryPackagesByThemeId(themeId))
    }

    /**
     * 分页查询分组素材
     */
    fun loadThemePackages(
        materialType: String,
        currentPage: Int,
        pageSize: Int
    ): Observable<List<MaterialPackageBean>> {
        // Paging parameters use the key showCount for page size; extra entries from AppConfig are
        // merged last, so they replace any key with the same name.
        return MaterialRetrofitClient.api.getThemePackage(HashMap<String, String>().apply {
            put("type", materialType)
            put("currentPage", currentPage.toString())
            put("showCount", pageSize.toString())
            putAll(AppConfig.extraHeaders)
        }).map(ThemePackageListMapper)
            .flatMap(ThemePackageListToObservable)
            .flatMap {
                Observable.fromIterable(it.themeList).map(ThemeListBeanMapper(this, it))
            }
            .toList()
            .toObservable()
    }

    /**
     * 判断分类是否为文字模板、字体或涂鸦
     */
    fun isTextTemplateCategory(categoryId: Int): Boolean = categoryId == MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid ||
            categoryId == MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE.categoryid ||
            categoryId == MaterialCategory.Font.categoryid ||
            categoryId == MaterialCategory.Graffiti.categoryid

    /**
     * 判断素材是否含这个素材
     * @param themeId 素材包主题ID
     * @param picUrl 素材图片地址
     * @return true-含有这个素材, false:不含有这个素材
     */
    fun hasMatchingPackage(themeId: String, picUrl: String): Boolean = if (picUrl.isEmpty()) {
        MaterialDbRepository.getInstance()
            .queryPackagesByThemeId(themeId).isNotEmpty()
    } else {
        findMatchingPackage(themeId, picUrl) != null
    }

    companion object {

        /**
         * The getter gets a new JVM name so it does not clash with the explicit getInstance()
         * below.
         */
        @get:JvmName("instanceValue")

        val instance: MaterialPackageRepository by lazy { MaterialPackageRepository() }

        /**
         * Returns the same lazy instance; lazy's default mode synchronizes the first creation.
         */
        fun getInstance(): MaterialPackageRepository = instance
    }
}
