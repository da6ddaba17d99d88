package ads.util

import com.google.android.gms.ads.ResponseInfo
import com.sysalor.ad.adbase.bean.AdBean
import common.util.logAd

/** Records on the bean the response info of the ad just loaded for it. */
fun AdBean.applyResponseInfo(info: ResponseInfo?) {
    responseInfo = info?.toString().orEmpty()
    logAd("广告", "$placement responseInfo:$responseInfo")
}
