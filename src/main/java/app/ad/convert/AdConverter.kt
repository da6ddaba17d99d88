/*
 * Base for converters that report each bean's outcome through the optional listener rather than a
 * return value; with no listener the result is dropped.
 */
package app.ad.convert

import android.content.Context
import app.ad.listener.AdResultListener
import com.sysalor.ad.adbase.bean.AdBean

/**
 * 广告转换器, 结果通过 listener 回调
 */
abstract class AdConverter {
    abstract suspend fun convert(activity: Context, bean: AdBean)
    var listener :AdResultListener? = null
}
