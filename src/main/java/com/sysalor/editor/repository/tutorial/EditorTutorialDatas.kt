/*
 * Holds two lazily built lists of TutorialBean entries, each pairing a title and description
 * resolved from string resources with a tag and a video address. The lasso entry points at a raw
 * resource bundled in the app through an android.resource URI. Both HSL entries instead point at a
 * remote address built by getVideoUrlPrefix from the shared base URL and default parameters.
 * Nothing is resolved until a list is first read.
 */
package com.sysalor.editor.repository.tutorial

import android.net.Uri
import com.sysalor.common.BaseContext
import com.sysalor.common.extensions.resToString
import com.sysalor.component.bean.TutorialBean
import com.sysalor.editor.R
import java.util.ArrayList

val CUTOUT_LASSO_TUTORIAL: ArrayList<TutorialBean> by lazy {
    val title = R.string.a192.resToString()
    val description = R.string.a193.resToString()
    // The package name plus the raw resource id forms a URI that a video player can open from the
    // app's own resources.
    val videoUrl =
        Uri.parse("android.resource://${BaseContext.instance.context.packageName}/${R.raw.e_cutout_lasso_tutorial}")
            .toString()

    arrayListOf(
        TutorialBean(
            title,
            description,
            "quickart_cutout_lasso",
            videoUrl
        )
    )
}

val HSL_TUTORIALS: ArrayList<TutorialBean> by lazy {
    arrayListOf(
        TutorialBean(
            R.string.e_hsl_tutorial_1_title.resToString(),
            R.string.e_hsl_tutorial_1_desc.resToString(),
            "quickart_HSL_modify_color",
            getVideoUrlPrefix("quickart_HSL_modify_color")
        ),
        TutorialBean(
            R.string.e_hsl_tutorial_1_title.resToString(),
            R.string.e_hsl_tutorial_1_desc.resToString(),
            "quickart_HSL_uniform_tone",
            getVideoUrlPrefix("quickart_HSL_uniform_tone")
        )
    )
}

/**
 * Appends each default parameter as &key=value after the fixed type query, in the map's iteration
 * order; an empty map leaves just the base URL and the type query.
 */
fun getVideoUrlPrefix(type: String): String {
    val sb = StringBuilder()
    sb.append(BaseContext.instance.baseUrl + "appMagicCutApi/v1.0.0/multifunction?type=$type")

    val params = mutableMapOf<String, String>()
    // Copying into a new map means the loop runs over a snapshot of the entries, not over the
    // shared map.
    params.putAll(BaseContext.instance.defaultParamsMap)

    params.forEach {
        sb.append("&")
            .append(it.key)
            .append("=")
            .append(it.value)
    }

    return sb.toString()
}
