/*
 * Supplies the image tool entries. Each string resource in funNameIds is paired with the drawable
 * at the same index in funIconIds, and the pairs are handed out as ImageFunBean objects through
 * one shared instance.
 */
package com.sysalor.editor.repository

import com.sysalor.editor.R
import com.sysalor.editor.bean.ImageFunBean

class ImageRepository {

    private val funNameIds = intArrayOf(
        R.string.e_image_adjust,
        R.string.e_image_blend,
        R.string.e_image_convert
    )

    private val funIconIds = intArrayOf(
        R.drawable.e_ic_adjust,
        R.drawable.e_ic_text_blend,
        R.drawable.e_ic_text_convert
    )

    companion object {
        private var instance: ImageRepository? = null

        @JvmStatic
        fun getInstance(): ImageRepository {
            instance ?: synchronized(this) {
                instance ?: ImageRepository().apply { instance = this }
            }
            return instance!!
        }
    }

    /**
     * Builds a fresh list on each call, so callers may change it. The loop walks funNameIds, so
     * funIconIds needs at least as many entries.
     */
    fun getFunList(): MutableList<ImageFunBean> {
        val funList: MutableList<ImageFunBean> = ArrayList()
        for (index in funNameIds.indices) {
            val bean = ImageFunBean()
            bean.name = funNameIds[index]
            bean.icon = funIconIds[index]
            funList.add(bean)
        }
        return funList
    }
}
