package app.ui.freeplan

import app.base.core.listener.NetworkChangeListener
import com.prirara.retouch.ui.fragment.freeplan.FreePlanFragment

class FreePlanRefreshListener(private val host: FreePlanFragment) : NetworkChangeListener {
    /**
     * The boolean is ignored, so every connectivity change re-runs switchStatusInfo.
     */
    override fun onNetworkChanged(isConnected: Boolean) {
        host.switchStatusInfo()
    }
}
