/*
 * Passes each observed value to the host's showStatus; a null or non-Int value makes the cast
 * throw.
 */
package app.ui.freeplan

import androidx.lifecycle.Observer
import com.prirara.retouch.ui.fragment.freeplan.FreePlanFragment

class TipsTypeObserver<T>(private val host: FreePlanFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        host.showStatus(t as Int)
    }
}
