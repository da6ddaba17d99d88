// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base): a list-backed RecyclerView adapter with header/footer/empty views, click dispatch, load-more and drag modules.
package com.chad.library.adapter.base

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.listener.SpanSizeLookup
import java.lang.reflect.ParameterizedType

abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    companion object {
        const val HEADER_VIEW = 0x10000111
        const val LOAD_MORE_VIEW = 0x10000222
        const val FOOTER_VIEW = 0x10000333
        const val EMPTY_VIEW = 0x10000555
    }

    /** The items shown, in order; header/footer/empty/load-more rows are not part of it. */
    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    /** Header rows share one LinearLayout shown as a single row, likewise footers. */
    private var mHeaderLayout: LinearLayout? = null
    private var mFooterLayout: LinearLayout? = null
    private var mEmptyLayout: FrameLayout? = null

    /** Whether the header row stays when the empty view is shown. */
    var headerWithEmptyEnable = false
    private var mFooterWithEmptyEnable = false

    /** Plays an alpha fade on rows as they attach. */
    var animationEnable = false
        @JvmName("animationEnableProperty") get
        @JvmName("animationEnableProperty") set
    /** With animationEnable, animate each row only the first time it appears. */
    var isAnimationFirstOnly = true
        @JvmName("isAnimationFirstOnlyProperty") get
        @JvmName("isAnimationFirstOnlyProperty") set
    private var mLastPosition = -1

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemLongClickListener: OnItemLongClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null
    private var mSpanSizeLookup: SpanSizeLookup? = null
    private val childClickViewIds = LinkedHashSet<Int>()
    private var mDiffCallback: DiffUtil.ItemCallback<T>? = null

    private var mLoadMoreModule: BaseLoadMoreModule? = null
    private var mDraggableModule: BaseDraggableModule? = null

    private var recyclerViewOrNull: RecyclerView? = null

    init {
        if (this is LoadMoreModule) mLoadMoreModule = BaseLoadMoreModule(this)
        if (this is DraggableModule) mDraggableModule = BaseDraggableModule(this)
    }

    val loadMoreModule: BaseLoadMoreModule
        get() = mLoadMoreModule
            ?: throw IllegalStateException("Please first implements LoadMoreModule")

    val draggableModule: BaseDraggableModule
        get() = mDraggableModule
            ?: throw IllegalStateException("Please first implements DraggableModule")

    /** The RecyclerView this adapter is attached to; throws when not attached. */
    val recyclerView: RecyclerView
        get() = recyclerViewOrNull
            ?: throw IllegalStateException("Please get it after onAttachedToRecyclerView()")

    val context: Context
        get() = recyclerView.context

    protected abstract fun convert(holder: VH, item: T)

    protected open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    // ---- RecyclerView.Adapter ----

    override fun getItemCount(): Int {
        if (hasEmptyView()) {
            var count = 1
            if (headerWithEmptyEnable && hasHeaderLayout()) count++
            if (mFooterWithEmptyEnable && hasFooterLayout()) count++
            return count
        }
        val loadMoreCount = if (mLoadMoreModule?.hasLoadMoreView() == true) 1 else 0
        return headerLayoutCount + getDefItemCount() + footerLayoutCount + loadMoreCount
    }

    override fun getItemViewType(position: Int): Int {
        if (hasEmptyView()) {
            val header = headerWithEmptyEnable && hasHeaderLayout()
            return when (position) {
                0 -> if (header) HEADER_VIEW else EMPTY_VIEW
                1 -> if (header) EMPTY_VIEW else FOOTER_VIEW
                2 -> FOOTER_VIEW
                else -> EMPTY_VIEW
            }
        }
        val hasHeader = hasHeaderLayout()
        if (hasHeader && position == 0) return HEADER_VIEW
        var adjPosition = if (hasHeader) position - 1 else position
        val dataSize = data.size
        return if (adjPosition < dataSize) {
            getDefItemViewType(adjPosition)
        } else {
            adjPosition -= dataSize
            if (adjPosition < footerLayoutCount) FOOTER_VIEW else LOAD_MORE_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            LOAD_MORE_VIEW -> {
                val module = loadMoreModule
                val holder = createBaseViewHolder(module.loadMoreView.getRootView(parent))
                module.setupViewHolder(holder)
                holder
            }
            HEADER_VIEW -> createBaseViewHolder(detached(mHeaderLayout!!))
            EMPTY_VIEW -> createBaseViewHolder(detached(mEmptyLayout!!))
            FOOTER_VIEW -> createBaseViewHolder(detached(mFooterLayout!!))
            else -> {
                val holder = onCreateDefViewHolder(parent, viewType)
                bindViewClickListener(holder, viewType)
                mDraggableModule?.initView(holder)
                onItemViewHolderCreated(holder, viewType)
                holder
            }
        }
    }

    private fun detached(view: View): View {
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        mLoadMoreModule?.autoLoadMore(position)
        when (holder.itemViewType) {
            LOAD_MORE_VIEW -> mLoadMoreModule?.let {
                it.loadMoreView.convert(holder, position, it.loadMoreStatus)
            }
            HEADER_VIEW, EMPTY_VIEW, FOOTER_VIEW -> Unit
            else -> convert(holder, getItem(position - headerLayoutCount))
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        mLoadMoreModule?.autoLoadMore(position)
        when (holder.itemViewType) {
            LOAD_MORE_VIEW -> mLoadMoreModule?.let {
                it.loadMoreView.convert(holder, position, it.loadMoreStatus)
            }
            HEADER_VIEW, EMPTY_VIEW, FOOTER_VIEW -> Unit
            else -> convert(holder, getItem(position - headerLayoutCount), payloads)
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        if (isFixedViewType(holder.itemViewType)) {
            val lp = holder.itemView.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) lp.isFullSpan = true
        } else {
            addAnimation(holder)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerViewOrNull = recyclerView
        mDraggableModule?.attachToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val defSpanSizeLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = getItemViewType(position)
                    if (isFixedViewType(type)) return manager.spanCount
                    val lookup = mSpanSizeLookup
                    return lookup?.getSpanSize(manager, type, position - headerLayoutCount)
                        ?: defSpanSizeLookup.getSpanSize(position)
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (recyclerViewOrNull === recyclerView) recyclerViewOrNull = null
    }

    // ---- item views ----

    protected open fun getDefItemCount(): Int = data.size

    protected open fun getDefItemViewType(position: Int): Int = super.getItemViewType(position)

    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        createBaseViewHolder(parent, layoutResId)

    protected open fun onItemViewHolderCreated(viewHolder: VH, viewType: Int) {}

    protected open fun isFixedViewType(type: Int): Boolean =
        type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOAD_MORE_VIEW

    protected open fun createBaseViewHolder(parent: ViewGroup, @LayoutRes layoutResId: Int): VH =
        createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    /** Builds the VH type named in the subclass's type arguments, or a plain BaseViewHolder. */
    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): VH {
        var temp: Class<*>? = javaClass
        var z: Class<*>? = null
        while (z == null && temp != null) {
            z = viewHolderClassOf(temp)
            temp = temp.superclass
        }
        if (z != null && z != BaseViewHolder::class.java) {
            try {
                // Only a (View) constructor is looked up, so a non-static inner holder class falls
                // back to BaseViewHolder in this stub. The library builds such a class through its
                // (adapter, View) constructor, with this adapter as the outer instance.
                val ctor = z.getDeclaredConstructor(View::class.java)
                ctor.isAccessible = true
                return ctor.newInstance(view) as VH
            } catch (e: ReflectiveOperationException) {
                // falls back to the base holder
            }
        }
        return BaseViewHolder(view) as VH
    }

    private fun viewHolderClassOf(z: Class<*>): Class<*>? {
        val type = z.genericSuperclass as? ParameterizedType ?: return null
        for (arg in type.actualTypeArguments) {
            val raw = when (arg) {
                is Class<*> -> arg
                is ParameterizedType -> arg.rawType as? Class<*>
                else -> null
            }
            if (raw != null && BaseViewHolder::class.java.isAssignableFrom(raw)) return raw
        }
        return null
    }

    private fun addAnimation(holder: RecyclerView.ViewHolder) {
        if (!animationEnable) return
        if (!isAnimationFirstOnly || holder.layoutPosition > mLastPosition) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).apply {
                duration = 300L
                interpolator = LinearInterpolator()
            }.start()
            mLastPosition = holder.layoutPosition
        }
    }

    fun setAnimationEnable(enable: Boolean) {
        animationEnable = enable
    }

    fun setAnimationFirstOnly(firstOnly: Boolean) {
        isAnimationFirstOnly = firstOnly
    }

    // ---- clicks ----

    protected open fun bindViewClickListener(viewHolder: VH, viewType: Int) {
        mOnItemClickListener?.let {
            viewHolder.itemView.setOnClickListener { v ->
                var position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                position -= headerLayoutCount
                setOnItemClick(v, position)
            }
        }
        mOnItemLongClickListener?.let {
            viewHolder.itemView.setOnLongClickListener { v ->
                var position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                position -= headerLayoutCount
                setOnItemLongClick(v, position)
            }
        }
        mOnItemChildClickListener?.let {
            for (id in childClickViewIds) {
                viewHolder.itemView.findViewById<View>(id)?.let { childView ->
                    if (!childView.isClickable) childView.isClickable = true
                    childView.setOnClickListener { v ->
                        var position = viewHolder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                        position -= headerLayoutCount
                        setOnItemChildClick(v, position)
                    }
                }
            }
        }
    }

    protected open fun setOnItemClick(v: View, position: Int) {
        mOnItemClickListener?.onItemClick(this, v, position)
    }

    protected open fun setOnItemLongClick(v: View, position: Int): Boolean =
        mOnItemLongClickListener?.onItemLongClick(this, v, position) ?: false

    protected open fun setOnItemChildClick(v: View, position: Int) {
        mOnItemChildClickListener?.onItemChildClick(this, v, position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun getOnItemClickListener(): OnItemClickListener? = mOnItemClickListener

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        mOnItemLongClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        mOnItemChildClickListener = listener
    }

    /** Child views (by id) whose clicks go to the item-child click listener. */
    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        for (id in viewIds) childClickViewIds.add(id)
    }

    open fun setGridSpanSizeLookup(spanSizeLookup: SpanSizeLookup?) {
        mSpanSizeLookup = spanSizeLookup
    }

    // ---- data ----

    open fun getItem(position: Int): T = data[position]

    open fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    /** The view with [viewId] in the row shown at layout [position], or null when not laid out. */
    open fun getViewByPosition(position: Int, @IdRes viewId: Int): View? {
        val holder = recyclerViewOrNull?.findViewHolderForLayoutPosition(position) as? BaseViewHolder
            ?: return null
        return holder.getViewOrNull(viewId)
    }

    /** Uses [list] itself as the data. */
    open fun setNewInstance(list: MutableList<T>?) {
        if (list === data) return
        data = list ?: arrayListOf()
        mLoadMoreModule?.reset()
        mLastPosition = -1
        // The library follows this refresh with
        // loadMoreModule.checkDisableLoadMoreIfNotFullPage(). This stub skips that page-fill
        // check.
        notifyDataSetChanged()
    }

    @Deprecated("Use setNewInstance or setList", ReplaceWith("setNewInstance(data)"))
    open fun setNewData(data: MutableList<T>?) {
        setNewInstance(data)
    }

    /** Replaces the contents of the data list with those of [list]. */
    open fun setList(list: Collection<T>?) {
        val copy = if (list == null) emptyList() else ArrayList(list)
        try {
            data.clear()
            data.addAll(copy)
        } catch (e: UnsupportedOperationException) {
            // If the list rejects clear(), this stub swaps in a new ArrayList. The library clears
            // and refills the list in place and lets the exception out.
            data = ArrayList(copy)
        }
        mLoadMoreModule?.reset()
        mLastPosition = -1
        // As in setNewInstance, this stub skips the library's load-more page-fill check after the
        // refresh.
        notifyDataSetChanged()
    }

    open fun setData(index: Int, data: T) {
        if (index >= this.data.size) return
        this.data[index] = data
        notifyItemChanged(index + headerLayoutCount)
    }

    open fun addData(data: T) {
        this.data.add(data)
        notifyItemInserted(this.data.size - 1 + headerLayoutCount)
        compatibilityDataSizeChanged(1)
    }

    open fun addData(position: Int, data: T) {
        this.data.add(position, data)
        notifyItemInserted(position + headerLayoutCount)
        compatibilityDataSizeChanged(1)
    }

    open fun addData(newData: Collection<T>) {
        this.data.addAll(newData)
        notifyItemRangeInserted(this.data.size - newData.size + headerLayoutCount, newData.size)
        compatibilityDataSizeChanged(newData.size)
    }

    open fun addData(position: Int, newData: Collection<T>) {
        this.data.addAll(position, newData)
        notifyItemRangeInserted(position + headerLayoutCount, newData.size)
        compatibilityDataSizeChanged(newData.size)
    }

    open fun removeAt(position: Int) {
        if (position >= data.size) return
        data.removeAt(position)
        val internalPosition = position + headerLayoutCount
        notifyItemRemoved(internalPosition)
        compatibilityDataSizeChanged(0)
        notifyItemRangeChanged(internalPosition, data.size - position)
    }

    open fun remove(data: T) {
        val index = this.data.indexOf(data)
        if (index == -1) return
        removeAt(index)
    }

    /** When the list went from or to empty, a full refresh shows or hides the empty view. */
    protected fun compatibilityDataSizeChanged(size: Int) {
        if (data.size == size) notifyDataSetChanged()
    }

    fun setDiffCallback(diffCallback: DiffUtil.ItemCallback<T>) {
        mDiffCallback = diffCallback
    }

    /** Replaces the data with [list] and notifies only the rows the diff callback finds changed. */
    open fun setDiffNewData(list: MutableList<T>?) {
        val callback = mDiffCallback
            ?: throw IllegalStateException("Please use setDiffCallback() first!")
        val newList: MutableList<T> = list ?: arrayListOf()
        if (hasEmptyView() || newList.isEmpty() || data.isEmpty()) {
            data = newList
            notifyDataSetChanged()
            return
        }
        val oldList = data
        // This stub computes the diff on the calling thread and notifies the rows before
        // returning. The library hands the list to an async differ, which diffs on a background
        // thread and swaps the data afterwards.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = newList.size
            override fun areItemsTheSame(o: Int, n: Int): Boolean {
                val a = oldList[o]
                val b = newList[n]
                return if (a != null && b != null) callback.areItemsTheSame(a, b) else a == null && b == null
            }
            override fun areContentsTheSame(o: Int, n: Int): Boolean {
                val a = oldList[o]
                val b = newList[n]
                return if (a != null && b != null) callback.areContentsTheSame(a, b) else a == null && b == null
            }
            override fun getChangePayload(o: Int, n: Int): Any? {
                val a = oldList[o]
                val b = newList[n]
                return if (a != null && b != null) callback.getChangePayload(a, b) else null
            }
        })
        data = newList
        val offset = headerLayoutCount
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + offset, count)
            override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + offset, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + offset, toPosition + offset)
            override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + offset, count, payload)
        })
    }

    // ---- header / footer / empty ----

    val headerLayoutCount: Int
        get() = if (hasHeaderLayout()) 1 else 0

    val footerLayoutCount: Int
        get() = if (hasFooterLayout()) 1 else 0

    fun hasHeaderLayout(): Boolean = (mHeaderLayout?.childCount ?: 0) > 0

    fun hasFooterLayout(): Boolean = (mFooterLayout?.childCount ?: 0) > 0

    fun hasEmptyView(): Boolean {
        val empty = mEmptyLayout ?: return false
        return empty.childCount > 0 && data.isEmpty()
    }

    fun setFooterWithEmptyEnable(enable: Boolean) {
        mFooterWithEmptyEnable = enable
    }

    /**
     * This stub fixes the position at 0, so a first header is announced even while the empty view
     * shows without headers. The library returns -1 in that case, and addHeaderView then skips the
     * insert notice.
     */
    private val headerViewPosition: Int
        get() = 0

    private val footerViewPosition: Int
        get() {
            // With the empty view shown, this stub gives 1 or 2 whatever setFooterWithEmptyEnable
            // holds. The library returns -1 when footers are hidden with the empty view, so the
            // footer methods skip their notices.
            if (hasEmptyView()) return if (headerWithEmptyEnable && hasHeaderLayout()) 2 else 1
            return headerLayoutCount + data.size
        }

    @JvmOverloads
    fun addHeaderView(view: View, index: Int = -1, orientation: Int = LinearLayout.VERTICAL): Int {
        val layout = mHeaderLayout ?: LinearLayout(view.context).also { mHeaderLayout = it }
        // This stub sets orientation and size on every call, so the last call's orientation
        // applies to all headers. The library sets them only when it first creates the layout.
        applyOrientation(layout, orientation)
        val childCount = layout.childCount
        val at = if (index < 0 || index > childCount) childCount else index
        layout.addView(view, at)
        if (layout.childCount == 1) notifyItemInserted(headerViewPosition)
        return at
    }

    @JvmOverloads
    fun addFooterView(view: View, index: Int = -1, orientation: Int = LinearLayout.VERTICAL): Int {
        val layout = mFooterLayout ?: LinearLayout(view.context).also { mFooterLayout = it }
        // As for headers, this stub reapplies orientation and size on each call, while the library
        // sets them once at creation.
        applyOrientation(layout, orientation)
        val childCount = layout.childCount
        val at = if (index < 0 || index > childCount) childCount else index
        layout.addView(view, at)
        if (layout.childCount == 1) {
            val position = footerViewPosition
            if (position != -1) notifyItemInserted(position)
        }
        return at
    }

    /** Replaces the footer view at [index], or adds [view] when there is none there. */
    @JvmOverloads
    fun setFooterView(view: View, index: Int = 0, orientation: Int = LinearLayout.VERTICAL): Int {
        val layout = mFooterLayout
        if (layout == null || layout.childCount <= index) {
            return addFooterView(view, index, orientation)
        }
        layout.removeViewAt(index)
        layout.addView(view, index)
        return index
    }

    fun removeFooterView(footer: View) {
        val layout = mFooterLayout ?: return
        if (!hasFooterLayout()) return
        val position = footerViewPosition
        layout.removeView(footer)
        if (layout.childCount == 0 && position != -1) notifyItemRemoved(position)
    }

    fun removeAllFooterView() {
        if (!hasFooterLayout()) return
        val position = footerViewPosition
        mFooterLayout?.removeAllViews()
        if (position != -1) notifyItemRemoved(position)
    }

    private fun applyOrientation(layout: LinearLayout, orientation: Int) {
        layout.orientation = orientation
        layout.layoutParams = if (orientation == LinearLayout.VERTICAL) {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /** Shown instead of the rows while data is empty. */
    fun setEmptyView(emptyView: View) {
        val layout = mEmptyLayout ?: FrameLayout(emptyView.context).also { mEmptyLayout = it }
        val lp = emptyView.layoutParams
        // The params of a layout already in the list are sized in place: they hold its view holder.
        val params = layout.layoutParams as? RecyclerView.LayoutParams
            ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // In this stub, a view without layout params resets the size to MATCH_PARENT. On later
        // calls the library keeps the layout's earlier size in that case.
        params.width = lp?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        params.height = lp?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        layout.layoutParams = params
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView)
        // This stub refreshes the whole list on each call. The library notifies only when it first
        // creates the empty layout and the empty view shows, and it inserts just that row when the
        // count grows.
        notifyDataSetChanged()
    }

    fun removeEmptyView() {
        val layout = mEmptyLayout ?: return
        if (layout.childCount == 0) return
        layout.removeAllViews()
        notifyDataSetChanged()
    }

    /** Inflates [layoutResId] into the attached RecyclerView; does nothing while not attached. */
    fun setEmptyView(@LayoutRes layoutResId: Int) {
        val rv = recyclerViewOrNull ?: return
        setEmptyView(LayoutInflater.from(rv.context).inflate(layoutResId, rv, false))
    }
}
