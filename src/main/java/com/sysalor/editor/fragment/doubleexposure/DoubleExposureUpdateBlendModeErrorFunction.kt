package com.sysalor.editor.fragment.doubleexposure

import com.sysalor.editor.bean.DoubleExpBlendModeBean
import io.reactivex.functions.Function

/**
 * Turns any failure to load blend modes into an empty list instead of an error.
 */
internal object DoubleExposureUpdateBlendModeErrorFunction : Function<Throwable, List<DoubleExpBlendModeBean>?> {
    override fun apply(t: Throwable): List<DoubleExpBlendModeBean>? = emptyList()
}
