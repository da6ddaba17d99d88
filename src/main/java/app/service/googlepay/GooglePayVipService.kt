/*
 * Declares the subscription contract used by the rest of the app: a LiveData view of the stored
 * VIP record, suspend calls that save, sync, report and clear purchase data or check account hold,
 * and two helpers that steer the user to subscription management.
 */
package app.service.googlepay

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean

interface GooglePayVipService {

    fun observeVipInfo(): LiveData<GooglePayVipInfoBean?>

    suspend fun saveVipInfos(list: List<GooglePayVipInfoBean>)

    suspend fun syncPurchases()

    suspend fun isAccountHold(): Boolean

    fun showAccountHoldTips(
        context: Context,
        fragmentManager: FragmentManager,
        googlePayVipInfoBean: GooglePayVipInfoBean
    )

    suspend fun reportPurchase(googlePayVipInfoBean: GooglePayVipInfoBean)

    fun openSubscriptionManagement(
        context: Context,
        googlePayVipInfoBean: GooglePayVipInfoBean
    )

    suspend fun clearVipInfo()
}
