package app.viewmodel.network

import androidx.lifecycle.LiveData

import com.sysalor.aiservice.util.NetWorkUtil
import com.prirara.retouch.App

import n.q.d0
import n.q.t_2

class NetworkViewModel : d0() {
    val mutableNetworkStatus: t_2<Int>

    val networkStatus: LiveData<Int>
        get() = mutableNetworkStatus

    fun setNetworkStatus(status: Int) {
        mutableNetworkStatus.l(status)
    }

    init {
        // Starts at -1 when the network is reachable at construction, otherwise 1.
        val init =
            if (NetWorkUtil.isNetWorkAvailable(App.getApp())) -1 else 1
        mutableNetworkStatus = t_2(init)
    }
}
