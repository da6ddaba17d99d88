/*
 * Scrolls rv_frame to bring the given position to the top, and does nothing if the fragment has no
 * view or no such list.
 */
package com.sysalor.editor.fragment.frame

import androidx.recyclerview.widget.RecyclerView

import com.sysalor.editor.R
import com.sysalor.editor.util.scrollToTopIndex

internal class SelectPositionTask(
        private val position: Int,
        private val fragment: FrameFragment
) : Runnable {

    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.rv_frame)?.scrollToTopIndex(position)
    }
}
