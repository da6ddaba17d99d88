package com.sysalor.material.service

import androidx.fragment.app.Fragment

/**
 * Opens the VIP subscription page from the material center; the app supplies it through
 * AutoService. The result returns to [fragment] under [requestCode].
 */
interface MaterialSubscriptionVipService {
    fun startToVip(fragment: Fragment, clickPosition: Int, requestCode: Int)
}
