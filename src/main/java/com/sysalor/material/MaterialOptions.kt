package com.sysalor.material

import app.config2.AppConfig
import java.io.Serializable
import java.util.ArrayList

class MaterialOptions : Serializable {

    companion object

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
     * On by default only when AppConfig.isTestServer is set.
     */
    var showVipCard = AppConfig.isTestServer
    var analPrefix: String = ""



    /**
     * True if any given id is in categoryIds. With no arguments it returns false.
     */
    fun containsMaterial(vararg categoryId: Int): Boolean {
        categoryId.forEach {
            if (categoryIds.contains(it)) {
                return true
            }
        }
        return false
    }

}
