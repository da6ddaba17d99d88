/*
 * Holds the background-replacement screen's adjustment state in LiveData and fetches its tab lists
 * from the ReplaceBgRepository singleton.
 */
package com.sysalor.editor.viewmodel.bg

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.sysalor.editor.bean.ReplaceBgAdjustDataBean
import com.sysalor.editor.bean.bg.BgTitleBean
import com.sysalor.editor.repository.bg.ReplaceBgRepository
import io.reactivex.Observable

class ReplaceBgViewModel : ViewModel(), LifecycleObserver {
    var adJustDataLiveData = MutableLiveData<ReplaceBgAdjustDataBean>(ReplaceBgAdjustDataBean())

    /**
     * Reads fall back to 1 when the LiveData holds null. Writes change currentAdjustStatus on the
     * current bean and assign it back so observers are notified, which LiveData allows only on the
     * main thread. A null value stays null.
     */
    var adjustStatus: Int
        get() = adJustDataLiveData.value?.currentAdjustStatus
                ?: 1
        set(value) {
            adJustDataLiveData.value = adJustDataLiveData.value?.let {
                it.currentAdjustStatus = value
                it
            }
        }


    /**
     * Queried from the repository on every read, not cached.
     */
    val localTabs: MutableList<BgTitleBean>
        get() = ReplaceBgRepository.getInstance().getLocalTabs()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {

    }

    fun getServiceTabs(page: Int, pageSize: Int): Observable<MutableList<BgTitleBean>> =
            ReplaceBgRepository.getInstance().getServiceTabs(page, pageSize)


    fun colorTransfer(stickerBitmap: Bitmap, bgBitmap: Bitmap, outputBitmap: Bitmap) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {

    }
}
