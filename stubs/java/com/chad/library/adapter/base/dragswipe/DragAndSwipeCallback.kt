// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.dragswipe): ItemTouchHelper callback driving a BaseDraggableModule.
package com.chad.library.adapter.base.dragswipe

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule

open class DragAndSwipeCallback(private val mDraggableModule: BaseDraggableModule?) : ItemTouchHelper.Callback() {

    private var mDragMoveFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
    /**
     * Fixed at END with no setter, whereas the library's callback lets setSwipeMoveFlags change
     * the swipe directions.
     */
    private val mSwipeMoveFlags = ItemTouchHelper.END

    fun setDragMoveFlags(dragMoveFlags: Int) {
        mDragMoveFlags = dragMoveFlags
    }

    private fun isFixedViewType(viewHolder: RecyclerView.ViewHolder): Boolean {
        val type = viewHolder.itemViewType
        return type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.LOAD_MORE_VIEW ||
            type == BaseQuickAdapter.FOOTER_VIEW || type == BaseQuickAdapter.EMPTY_VIEW
    }

    override fun isLongPressDragEnabled(): Boolean {
        val module = mDraggableModule ?: return false
        return module.isDragEnabled && module.isDragOnLongPressEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean = mDraggableModule?.isSwipeEnabled ?: false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (isFixedViewType(viewHolder)) return makeMovementFlags(0, 0)
        return makeMovementFlags(mDragMoveFlags, mSwipeMoveFlags)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder != null && !isFixedViewType(viewHolder)) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mDraggableModule?.onItemDragStart(viewHolder)
                viewHolder.itemView.setTag(R.id.BaseQuickAdapter_dragging_support, true)
            } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Only the tag is set on swipe start; the library's callback also calls the
                // module's onItemSwipeStart here.
                viewHolder.itemView.setTag(R.id.BaseQuickAdapter_swiping_support, true)
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (isFixedViewType(viewHolder)) return
        val itemView = viewHolder.itemView
        if (itemView.getTag(R.id.BaseQuickAdapter_dragging_support) == true) {
            mDraggableModule?.onItemDragEnd(viewHolder)
            itemView.setTag(R.id.BaseQuickAdapter_dragging_support, false)
        }
        // Only the tag is reset; the library's callback also calls the module's onItemSwipeClear
        // at this point.
        if (itemView.getTag(R.id.BaseQuickAdapter_swiping_support) == true) {
            itemView.setTag(R.id.BaseQuickAdapter_swiping_support, false)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = source.itemViewType == target.itemViewType

    override fun onMoved(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y)
        mDraggableModule?.onItemDragMoving(source, target)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (!isFixedViewType(viewHolder)) mDraggableModule?.onItemSwiped(viewHolder)
    }
}
