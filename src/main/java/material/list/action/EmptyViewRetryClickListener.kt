/*
 * On a retry click, swaps the list's empty view to the loading layout, then reloads the fragment's
 * current page; with no adapter, only the reload runs.
 */
package material.list.action

import android.view.View
import com.sysalor.material.R
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment

class EmptyViewRetryClickListener constructor(private val fragment: BaseMaterialCenterListFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val adapter = fragment.adapter
        adapter?.setEmptyView(R.layout.material_layout_list_empty_load_view)
        fragment.loadPage(fragment.page)
    }
}
