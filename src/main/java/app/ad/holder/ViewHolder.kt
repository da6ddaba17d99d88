/*
 * Wraps an inflated view and caches child lookups by id.
 */
package app.ad.holder

import android.util.SparseArray
import android.view.View

open class ViewHolder(var itemView: View) {
    private val views = SparseArray<View>()

    // 先查缓存, 未命中时查找控件并缓存
    fun <T : View> findView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById<View>(id)
            if (view != null) {
                views.put(id, view)
            }
        }
        // A missing id throws IllegalStateException; misses are not cached, so a view added later
        // can still be found. The cast is unchecked, so a wrong T fails at the caller.
        checkNotNull(view) { "No view found with id $id" }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
