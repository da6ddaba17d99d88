/*
 * A lazily created singleton that supplies the entries of the "add" function menu. getFunList
 * pairs each name string with the icon at the same index in two parallel arrays. The instance
 * property's getter creates the object on first read, so getInstance() never finds it null.
 */
package com.sysalor.editor.repository

import com.sysalor.editor.R
import com.sysalor.editor.bean.AddFunBean

class AddRepository {

    companion object {
        /**
         * Renames the JVM getter so it does not clash with the getInstance() method declared
         * below.
         */
        @get:JvmName("instanceValue")
        private var instance: AddRepository? = null
            get() {
                if (null == field) {
                    synchronized(this) {
                        // The check is repeated inside the lock so that a thread which waited on
                        // the lock does not replace an instance another thread has just created.
                        if (null == field) {
                            field = AddRepository()
                        }
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance() = instance!!
    }

    val nameResIds = intArrayOf(
        R.string.e_as,
        R.string.e_er,
        R.string.e_image_crop,
        R.string.e_text_blend,
        R.string.e_sticker_convert
    )

    /**
     * Must have at least as many entries as nameResIds, because getFunList indexes it by the
     * name's position.
     */
    val iconResIds = intArrayOf(
        R.drawable.e_ic_add_crop,
        R.drawable.e_ic_add_adjust,
        R.drawable.e_ic_add_filter,
        R.drawable.e_ic_add_fusion,
        R.drawable.e_ic_add_convert
    )

    /**
     * Builds a new list on every call, with one bean per name in array order.
     */
    fun getFunList(): List<AddFunBean> {
        val funBeans = mutableListOf<AddFunBean>()
        nameResIds.forEachIndexed { index, i ->
            AddFunBean().let {
                it.name = i
                it.icon = iconResIds[index]
                funBeans.add(it)
            }
        }
        return funBeans
    }
}
