/*
 * Keeps an Int network status in LiveData, seeded from NetworkUtil when constructed and changed
 * later through setNetworkStatus or the public mutable field.
 */
package app.viewmodel.network

import androidx.lifecycle.LiveData

import com.sysalor.common.util.NetworkUtil
import com.prirara.retouch.App

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class NetworkViewModel : ViewModel() {
    val mutableNetworkStatus: MutableLiveData<Int>

    val networkStatus: LiveData<Int>
        get() = mutableNetworkStatus

    fun setNetworkStatus(status: Int) {
        mutableNetworkStatus.value = status
    }

    /**
     * The status starts at -1 when NetworkUtil reports a network and at 1 otherwise.
     */
    init {
        val init =
            if (NetworkUtil.isNetWorkAvailable(App.getApp())) -1 else 1
        mutableNetworkStatus = MutableLiveData(init)
    }
}
