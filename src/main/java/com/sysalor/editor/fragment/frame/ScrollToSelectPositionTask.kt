/*
 * Scrolls the fragment's rv_frame list so that the given position comes to the top.
 */
package com.sysalor.editor.fragment.frame

import androidx.recyclerview.widget.RecyclerView

import com.sysalor.editor.R
import com.sysalor.editor.util.scrollToTopIndex

internal class ScrollToSelectPositionTask(
    private val position: Int,
    private val fragment: FrameFragment
) : Runnable {

    override fun run() {
        // requireView throws if the fragment has no view yet or any more, so run this only while
        // the view exists.
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_frame).scrollToTopIndex(position)
    }
}
