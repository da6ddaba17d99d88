/*
 * Serializable options that say which material categories a screen lists, plus its title, tracking
 * prefix and display switches. Builder fills a single MaterialOptions, and build returns that same
 * object, so calls on the builder after build still change it. Each companion factory returns a
 * new Builder.
 */
package com.sysalor.material

import android.content.Context
import androidx.annotation.StringRes
import app.config.AppConfig
import java.io.Serializable
import java.util.ArrayList

class MaterialOptions : Serializable {

    companion object {
        fun newBuilder() = Builder()
        fun create() = Builder()
        fun builder() = Builder()
    }

    constructor()

    constructor(isCacheServer: Boolean, noBgRequestCode: Boolean, categoryIds: List<Int>, title: String) {
        this.isCacheServer = isCacheServer
        this.noBgRequestCode = noBgRequestCode
        // Copied into a new ArrayList, so later changes to the caller's list do not reach these
        // options.
        this.categoryIds = ArrayList(categoryIds)
        toolBarTitle = title
    }

    var isCacheServer = false
    var noBgRequestCode = false

    /**
     *点击素材列表 点击后是 打开素材所以直接下载
     */
    var clickListItemDownload: Boolean = false


    /**
     *单个素材item快速入口
     */
    var singleMaterialOpenDetail: Boolean = false
    var categoryIds: ArrayList<Int> = arrayListOf()
    var materialTypeApi=""
    var toolBarTitle = ""

    //是否展示广告
    var showAd: Boolean = true

    /**
     * Defaults to AppConfig.isTestServer as read when the object is built.
     */
    var showVipCard = AppConfig.isTestServer
    var analPrefix: String = ""



    /**
     * True if any given ID is in categoryIds. For example, with categoryIds [3, 5],
     * containsMaterial(1, 5) returns true on 5. Called with no arguments, it returns false.
     */
    fun containsMaterial(vararg categoryId: Int): Boolean {
        categoryId.forEach {
            if (categoryIds.contains(it)) {
                return true
            }
        }
        return false
    }

    class Builder {
        private val options = MaterialOptions()

        fun setCategoryIds(vararg ids: Int) = apply { options.categoryIds = ids.toCollection(ArrayList()) }
        /**
         * Keeps the caller's list itself, unlike the vararg overload, so later changes to that
         * list show through.
         */
        fun setCategoryIds(ids: ArrayList<Int>) = apply { options.categoryIds = ids }
        fun setCategoryId(ids: ArrayList<Int>) = apply { options.categoryIds = ids }
        fun setMaterialTypeApi(api: String) = apply { options.materialTypeApi = api }
        fun setTitle(title: String) = apply { options.toolBarTitle = title }
        fun setToolBarTitle(context: Context, @StringRes title: Int) = apply { options.toolBarTitle = context.getString(title) }
        fun setAnalPrefix(prefix: String) = apply { options.analPrefix = prefix }
        fun setSingleMaterialOpenDetail(open: Boolean) = apply { options.singleMaterialOpenDetail = open }
        fun build() = options
    }
}
