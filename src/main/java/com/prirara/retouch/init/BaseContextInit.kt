/*
 * Initializes the shared BaseContext with the API base URL and a config block that sets the app
 * type, the channel, the stored user id and the common request params.
 */
package com.prirara.retouch.init

import android.content.Context
import app.init.SdkInit
import com.sysalor.common.BaseContext
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.api.RetouchApi
import timber.log.Timber

class BaseContextInit : SdkInit {
    override fun init(context: Context) {
        Timber.tag("SDK Init").d("BaseContext 初始化")
        BaseContext.instance.init(
            context,
            "https://api.service.example/"
        ) {
            global = true
            mAppType = 22
            mFlavorChannel = "googleplay"
            // A missing or null stored id falls back to an empty string.
            userId = SPUtil.getSP("SP_USER_ID", "") ?: ""
            defaultParamsMap = RetouchApi.getCommonParams()
        }
    }
}
