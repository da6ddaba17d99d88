package com.sysalor.ad.adbase.bean

import com.sysalor.ad.adbase.type.AdSize
import java.io.Serializable

/**
 * One ad of a placement, as built by AdConfigManager from the ad config: which SDK serves it
 * (advertiser), its unit id and ad type, and for custom ads the image, link and description.
 */
class AdBean : Serializable {
    /** banner, splash, interstitial, native, rewardedvideo or rewardedInterstitial. */
    var adType: String = ""
    var advertiser: String = ""
    var placement: String = ""
    var id: String = ""
    var adSize: AdSize = AdSize(-1, 50)
    var name: String = ""
    var adstrategyId: String = ""
    var img: String = ""
    var link: String = ""
    var des: String = ""

    /** How many times a failed load is retried. */
    var numberOfRetries: Long = 1

    /** Response info of the SDK response that served this ad, set when it has loaded. */
    var responseInfo: String = ""

    fun info(): String =
        "placement:$placement, advertiser:$advertiser, adType:$adType, id:$id, responseInfo:$responseInfo"
}
