/*
 * When a download starts, marks one row's material as downloading and redraws that row through the
 * fragment's adapter; the emitted value itself is ignored.
 */
package material.list.action

import androidx.recyclerview.widget.RecyclerView
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import io.reactivex.functions.Consumer

class DownloadingConsumer<T> constructor(
    private val fragment: BaseMaterialCenterListFragment,
    private val mDiyMutipleEntity: MaterialCenterMutipleEntity,
    private val position: Int
) : Consumer<T> {

    override fun accept(t: T?) {
        mDiyMutipleEntity.isDownloading = true
        val adapter = fragment.adapter
        if (adapter != null) {
            // requireView throws if the fragment has no view, and nothing here catches it.
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            adapter.updateDownloadStatus(recyclerView, position)
        }
    }
}
