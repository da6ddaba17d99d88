package app.ui.freeplan

import app.callback.RefreshListener
import com.prirara.retouch.ui.fragment.freeplan.FreePlanFragment

class FreePlanRefreshListener(private val host: FreePlanFragment) : RefreshListener {
    /**
     * The boolean is ignored, so every refresh request re-runs switchStatusInfo.
     */
    override fun onRefreshRequested(value: Boolean) {
        FreePlanFragment.switchStatusInfo(host)
    }
}
