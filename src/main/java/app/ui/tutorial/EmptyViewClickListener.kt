package app.ui.tutorial

import android.view.View
import com.sysalor.editor.R
import com.prirara.retouch.ui.dialog.tutorial.LookingForInspirationDialog

/**
 * Puts the loading empty view on the dialog's adapter, then lets the dialog retry.
 */
class EmptyViewClickListener(private val dialog: LookingForInspirationDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.videoAdapter?.setEmptyView(R.layout.material_layout_list_empty_load_view)
        // The empty view is set before retry, so the list shows the loading layout while the retry
        // runs.
        dialog.loadData()
    }
}
