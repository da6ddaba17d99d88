// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.module): drag-to-reorder (and swipe-to-remove) for an adapter that implements DraggableModule.
package com.chad.library.adapter.base.module

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import java.util.Collections

open class BaseDraggableModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) {

    var isDragEnabled = false
    var isSwipeEnabled = false
    /** Drag starts on a long press of the row (while isDragEnabled). */
    var isDragOnLongPressEnabled = true

    var itemTouchHelperCallback: DragAndSwipeCallback = DragAndSwipeCallback(this)
    var itemTouchHelper: ItemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

    private var mOnItemDragListener: OnItemDragListener? = null

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /** Called for each new item holder; long-press dragging needs nothing per holder. */
    open fun initView(holder: RecyclerView.ViewHolder) {}

    fun setOnItemDragListener(onItemDragListener: OnItemDragListener?) {
        mOnItemDragListener = onItemDragListener
    }

    /** Position of the holder's row in data. */
    fun getViewHolderPosition(viewHolder: RecyclerView.ViewHolder): Int =
        viewHolder.adapterPosition - baseQuickAdapter.headerLayoutCount

    private fun inRange(position: Int): Boolean =
        position >= 0 && position < baseQuickAdapter.data.size

    open fun onItemDragStart(viewHolder: RecyclerView.ViewHolder) {
        mOnItemDragListener?.onItemDragStart(viewHolder, getViewHolderPosition(viewHolder))
    }

    /** Moves the dragged item one step at a time, so the others keep their order. */
    open fun onItemDragMoving(source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) {
        val from = getViewHolderPosition(source)
        val to = getViewHolderPosition(target)
        if (inRange(from) && inRange(to)) {
            val list = baseQuickAdapter.data
            if (from < to) {
                for (i in from until to) Collections.swap(list, i, i + 1)
            } else {
                for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
            }
            baseQuickAdapter.notifyItemMoved(source.adapterPosition, target.adapterPosition)
        }
        mOnItemDragListener?.onItemDragMoving(source, from, target, to)
    }

    open fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder) {
        mOnItemDragListener?.onItemDragEnd(viewHolder, getViewHolderPosition(viewHolder))
    }

    open fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
        val position = getViewHolderPosition(viewHolder)
        if (inRange(position)) {
            baseQuickAdapter.data.removeAt(position)
            baseQuickAdapter.notifyItemRemoved(viewHolder.adapterPosition)
        }
    }
}
