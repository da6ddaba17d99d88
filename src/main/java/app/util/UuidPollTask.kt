/*
 * Registers the device with the statistics SDK, then polls getUuid(true) and hands the first
 * non-empty uuid to onUuidAvailable; run() blocks its calling thread while polling.
 */
package app.util

import android.os.SystemClock
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal

class UuidPollTask(
    private val onUuidAvailable: (CharSequence) -> Unit
) : Runnable {
    override fun run() {
        EnjoyStaInternal.getInstance().eventRegisterDevice(null)
        val start = System.currentTimeMillis()
        // Each pass sleeps before checking, so the first check comes after 1 s and about 20 follow
        // in all; if none succeeds, the callback never runs.
        while (System.currentTimeMillis() - start <= POLL_TIMEOUT_MS) {
            SystemClock.sleep(POLL_INTERVAL_MS)
            val uuid: CharSequence = EnjoyStaInternal.getInstance().getUuid(true)
            if (uuid.isNotEmpty()) {
                onUuidAvailable(uuid)
                break
            }
        }
    }

    companion object {
        private const val POLL_TIMEOUT_MS = 20000L
        private const val POLL_INTERVAL_MS = 1000L
    }
}
