/*
 * Reports every bean at once as an EmptyAdResult with code 1 and message "empty ad", doing nothing
 * when no listener is set.
 */
package app.ad.convert

import android.content.Context
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean

class EmptyAdConverter : AdConverter() {
    override suspend fun convert(activity: Context, bean: AdBean) {
        listener?.onResult(AdResult.EmptyAdResult(bean, 1, "empty ad"))
    }
}
