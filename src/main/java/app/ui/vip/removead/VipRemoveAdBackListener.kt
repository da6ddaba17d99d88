/*
 * Click listener that forwards any click to the activity's onBackPressed, ignoring the clicked
 * view.
 */
package app.ui.vip.removead

import android.view.View
import com.prirara.retouch.ui.activity.vip.VipRemoveAdTipsActivity

class VipRemoveAdBackListener(private val activity: VipRemoveAdTipsActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
