/*
 * Updates the host fragment whenever plan info changes: VIP users get network status 3, and
 * everyone else gets the status info refreshed and the plan title set from the bean.
 */
package app.ui.freeplan

import androidx.lifecycle.Observer
import com.prirara.retouch.App
import com.prirara.retouch.db.bean.FreePlanInfoBean
import com.prirara.retouch.ui.fragment.freeplan.FreePlanFragment

class PlanInfoObserver<T>(private val host: FreePlanFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        // The unchecked cast throws for a non-null value that is not a FreePlanInfoBean, and a
        // null value returns early.
        val bean = t as FreePlanInfoBean?
        bean ?: return
        if (App.instance.isVip) {
            host.statusViewModel.setNetworkStatus(3)
        } else {
            host.switchStatusInfo()
            host.updatePlanTitle(bean)
        }
    }
}
