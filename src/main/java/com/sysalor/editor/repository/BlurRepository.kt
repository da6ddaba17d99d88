/*
 * A lazily created singleton that supplies the three blur options. getFunList pairs each name with
 * the icon at the same index and preselects the first option.
 */
package com.sysalor.editor.repository

import com.sysalor.editor.R
import com.sysalor.editor.bean.BlurFunBean

class BlurRepository {
    companion object {
        @get:JvmName("instanceValue")
        private var instance: BlurRepository? = null
            get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = BlurRepository()
                        }
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance() = instance!!
    }

    val nameResIds = intArrayOf(R.string.e_smart, R.string.circle, R.string.line)
    val iconResIds = intArrayOf(R.drawable.e_ic_smart, R.drawable.e_ic_circle, R.drawable.e_ic_line)

    fun getFunList(): MutableList<BlurFunBean> {
        val blurFunBeans = mutableListOf<BlurFunBean>()
        // Builds a new list on every call. iconResIds must be at least as long as nameResIds, and
        // only index 0 starts selected.
        nameResIds.forEachIndexed { index, i ->
            BlurFunBean().let {
                it.select = index == 0
                it.name = i
                it.icon = iconResIds[index]
                blurFunBeans.add(it)
            }
        }
        return blurFunBeans
    }
}
