/*
 * Single callback for each AdResult, used as AdConverter's listener.
 */
package app.ad.listener

import com.sysalor.ad.adbase.AdResult

interface AdResultListener {
    /**
     * 结果回调
     */
    fun onResult(result: AdResult)
}
