package com.sysalor.common.view.dragconslayout

/** Told when a DragConsLayout is expanded (true) or collapsed (false). */
interface OnExpandListener {
    fun onExpand(expand: Boolean)
}
