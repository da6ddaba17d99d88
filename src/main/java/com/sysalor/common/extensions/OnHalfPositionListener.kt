package com.sysalor.common.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Told on each scroll whether the middle of the visible range lies in the first or the second
 * half of the list. maxPosition is the last adapter position, first the first visible position.
 */
interface OnHalfPositionListener {
    fun firstHalf(maxPosition: Int, first: Int)
    fun secondHalf(maxPosition: Int, first: Int)
}

/** Needs a LinearLayoutManager (or a subclass); with another layout manager nothing is reported. */
fun RecyclerView.addHalfPositionListener(listener: OnHalfPositionListener) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            if (first < 0) return
            val maxPosition = (recyclerView.adapter?.itemCount ?: 0) - 1
            val half = first + (last - first) / 2
            if (half <= maxPosition / 2) {
                listener.firstHalf(maxPosition, first)
            } else {
                listener.secondHalf(maxPosition, first)
            }
        }
    })
}
