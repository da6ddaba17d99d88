/*
 * Sends every click, whatever the view, to the host's vipLauncher with an empty string and null.
 */
package app.ui.freeplan

import android.view.View
import com.prirara.retouch.ui.fragment.freeplan.FreePlanFragment

class FreePlanClickListener(private val host: FreePlanFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        host.vipLauncher.launch("", null)
    }
}
