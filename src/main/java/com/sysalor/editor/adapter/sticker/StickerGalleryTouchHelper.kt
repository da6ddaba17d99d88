/*
 * Drives long-press drag of sticker gallery rows with swipe turned off and the first row fixed,
 * and reports drag start and end with the dragged position through onDragListener. While a row is
 * drawn during a gesture, its screen point (left edge, vertical centre) is sent to
 * onMovePointListener and kept for location() until resetLocation.
 */
package com.sysalor.editor.adapter.sticker

import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.sysalor.editor.R

import kotlin.Pair

import timber.log.Timber

class StickerGalleryTouchHelper: ItemTouchHelper.Callback() {

    companion object {
        //drag start
        val DRAG_START = 0
        //drag end
        val DRAG_END = 1
    }

    //surface location(x,y)
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    //record last drag position
    private var selectedPosition = -1

    /**
     * Gets DRAG_START with the adapter position when a drag begins, then DRAG_END with that same
     * position on release.
     */
    var onDragListener: ((drag: Int, position: Int) -> Unit)? = null

    var onMovePointListener: (x: Float, y: Float) -> Unit = { _, _ -> }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Position 0 gets no movement flags, so the first row can never be dragged; every other
        // row moves in all four directions.
        return if (viewHolder.layoutPosition == 0) {
            makeMovementFlags(0,0)
        } else {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // Only logs and accepts every target; no data is reordered in this callback.
        Timber.d("onMove")
        return true
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int,
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(
        viewHolder: RecyclerView.ViewHolder?,
        actionState: Int
    ) {
        // A drag start records the position, or -1 without a holder, reports it and tags the row
        // view with the drag id.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            selectedPosition = viewHolder?.adapterPosition ?: -1
            onDragListener?.invoke(DRAG_START, selectedPosition)
            viewHolder?.itemView?.setTag(R.id.e_recycler_view_adapter_support_drag, true)
        } else if (viewHolder == null) {
            // A null holder ends the gesture; the position is reported before it is reset to -1.
            onDragListener?.invoke(DRAG_END, selectedPosition)
            selectedPosition = -1
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder?,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        //get surface location on the screen
        val location = intArrayOf(0, 0)
        viewHolder?.itemView?.getLocationOnScreen(location)
        //calculate the center of surface (x,y)
        var centerY = location[1].toFloat()
        // Adds half the row height to its top: a top of 300 and height 120 give 360. The !! throws
        // when no holder is passed.
        centerY +=viewHolder?.itemView?.height?.div(2f)!!
        Timber.d("centerY:$centerY")
        val point = Pair(location[0].toFloat(), centerY)
        //record last location
        this.touchX = point.first
        this.touchY = point.second

        // Runs on each draw pass of the gesture, so the listener gets a stream of points.
        onMovePointListener.invoke(touchX, touchY)

        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Last stored point, or 0,0 before any drag or after resetLocation.
     */
    fun location(): Pair<Float, Float>{
        return Pair(touchX, touchY)
    }

    fun resetLocation() {
        touchX = 0f
        touchY = 0f
    }
}
