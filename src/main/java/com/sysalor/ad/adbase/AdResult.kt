/*
 * Describes the outcome of an ad load as one of four Serializable subclasses that share adBean,
 * code and msg. Only SuccessAdResult also carries the loaded ad object.
 */
package com.sysalor.ad.adbase

import com.sysalor.ad.adbase.bean.AdBean
import java.io.Serializable

sealed class AdResult(
    open var adBean: AdBean,
    open var code: Int,
    open var msg: String
) : Serializable {

    /**
     * adObject is untyped; Api.createLoaderForResult reads only adBean.advertiser from a success.
     */
    class SuccessAdResult(
        var adObject: Any?,
        override var adBean: AdBean,
        override var code: Int,
        override var msg: String) : AdResult(adBean, code, msg)

    class FailAdResult(
        override var adBean: AdBean,
        override var code: Int,
        override var msg: String) : AdResult(adBean, code, msg)

    class CancelAdResult(
        override var adBean: AdBean,
        override var code: Int,
        override var msg: String) : AdResult(adBean, code, msg)

    class EmptyAdResult(
        override var adBean: AdBean,
        override var code: Int,
        override var msg: String) : AdResult(adBean, code, msg)
}
