/*
 * One material-center list item tagged by itemType, carrying either a material package or an ad
 * result and view, with a default grid span of 6.
 */
package com.sysalor.material.bean

import android.view.View
import com.sysalor.ad.adbase.AdResult
import com.sysalor.material.bean.db.MaterialPackageBean
import java.io.Serializable

data class MaterialCenterMutipleEntity(
    var itemType: Int = 0,
    var materialPackageBean: MaterialPackageBean? = null,
    val gridSpan: Int = 6,
    var adRequest: AdResult.SuccessAdResult? = null,
    var adView: View? = null,
    var isDownloading: Boolean = false
) : Serializable
