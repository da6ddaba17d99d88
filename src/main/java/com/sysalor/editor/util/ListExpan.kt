/*
 * Scroll helpers for a RecyclerView with a LinearLayoutManager: one moves a target index a few
 * items past an off-screen item, and the other pins an item to the top edge.
 */
package com.sysalor.editor.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Example with items 10..20 visible and count 30: position 5 gives 2, and 25 gives 27. Position 29
 * gives 29, since neither 31 nor 30 is below count. Position 0 and visible positions come back
 * unchanged.
 */
fun getLegitimateIndex(recyclerView: RecyclerView, count: Int, position: Int): Int {
    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
    val startIndex = layoutManager?.findFirstVisibleItemPosition() ?: 0
    val endIndex = layoutManager?.findLastVisibleItemPosition() ?: 0
    // A first visible position of -1 means nothing is laid out, so the position is returned as is.
    if (startIndex < 0) {
        return position
    }
    when {
        position <= startIndex -> {
            when {
                position - 3 >= 0 -> return position - 3
                position - 2 >= 0 -> return position - 2
                position - 1 >= 0 -> return position - 1
            }
        }
        position > endIndex -> {
            when {
                position + 2 < count -> return position + 2
                position + 1 < count -> return position + 1
            }
        }
        else -> {
            return position
        }
    }
    return position
}

/**
 * Casts without a check, so any other layout manager throws.
 */
fun RecyclerView.scrollToTopIndex(position: Int) {
    scrollToPosition(position)
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
}
