/*
 * Handles a failed material download for one list row: it prints the error, clears the entity's
 * downloading flag, redraws that row through the fragment's adapter and shows a long bottom toast.
 */
package material.list.action

import androidx.recyclerview.widget.RecyclerView
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import com.sysalor.material.util.ToastUtil
import io.reactivex.functions.Consumer

class DownloadErrorConsumer<T> constructor(
    private val fragment: BaseMaterialCenterListFragment,
    private val mDiyMutipleEntity: MaterialCenterMutipleEntity,
    private val position: Int
) : Consumer<T> {

    override fun accept(t: T?) {
        val throwable = t as Throwable?
        try {
            // Any exception in this block is caught and dropped. A null value throws at the !!
            // before the flag is cleared, so the redraw and the toast are skipped too.
            throwable!!.printStackTrace()
            mDiyMutipleEntity.isDownloading = false

            val adapter = fragment.adapter
            if (adapter != null) {
                val recyclerView =
                    fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
                adapter.updateDownloadStatus(recyclerView, position)
            }

            ToastUtil.longBottom(R.string.download_fail_tips)
        } catch (e: Exception) {
        }
    }

}
