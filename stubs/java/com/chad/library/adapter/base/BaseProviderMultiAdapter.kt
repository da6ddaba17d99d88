// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base): adapter that hands each view type to a registered BaseItemProvider.
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseProviderMultiAdapter<T> @JvmOverloads constructor(
    data: MutableList<T>? = null
) : BaseQuickAdapter<T, BaseViewHolder>(0, data) {

    /** itemViewType -> provider. */
    private val mItemProviders = SparseArray<BaseItemProvider<T>>()

    /** The view type of data[position]; each type needs a provider with that itemViewType. */
    protected abstract fun getItemType(data: List<T>, position: Int): Int

    /**
     * The library first calls provider.setAdapter(this). This stub stores the provider without
     * linking it to the adapter.
     */
    open fun addItemProvider(provider: BaseItemProvider<T>) {
        mItemProviders.put(provider.itemViewType, provider)
    }

    open fun getItemProvider(viewType: Int): BaseItemProvider<T>? = mItemProviders.get(viewType)

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val provider = getItemProvider(viewType)
            ?: throw IllegalStateException("ViewType: $viewType no such provider found，please use addItemProvider() first!")
        provider.context = parent.context
        return provider.onCreateViewHolder(parent, viewType).also {
            provider.onViewHolderCreated(it, viewType)
        }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: T, payloads: List<Any>) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item, payloads)
    }

    /** Without an item click listener, item clicks go to the row's provider onClick. */
    override fun bindViewClickListener(viewHolder: BaseViewHolder, viewType: Int) {
        // In this stub only item clicks reach providers. The library also routes long clicks and
        // child-view clicks to them when those listeners are unset.
        super.bindViewClickListener(viewHolder, viewType)
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener { v ->
                var position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                position -= headerLayoutCount
                val provider = mItemProviders.get(viewHolder.itemViewType) ?: return@setOnClickListener
                provider.onClick(viewHolder, v, data[position], position)
            }
        }
    }
}
