/*
 * Ad loader that never loads anything: its flow emits a single EmptyAdResult holding the given
 * bean, code 1 and a fixed message, then completes.
 */
package com.sysalor.ad.ad.requestAd

import android.content.Context
import com.sysalor.ad.ad.interfaces.AdLoader
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class EmptyAdLoadKt : AdLoader {

    override suspend fun loadAd(
        context: Context,
        bean: AdBean
    ): Flow<AdResult> =flow{

        val error=AdResult.EmptyAdResult(bean,1,"empty load ad")
        emit(error)
    }


}
