/*
 * Pairs a frame name and path with a selection flag, printed by a hand-written toString.
 */
package com.sysalor.editor.bean

data class FrameTestBean(
    var name: String,
    var path: String,
    var isSelect: Boolean = false,
) {
    override fun toString(): String {
        return "FrameTestBean(" +
                "name=$name," +
                " path=$path, " +
                "isSelect=$isSelect)"
    }
}
