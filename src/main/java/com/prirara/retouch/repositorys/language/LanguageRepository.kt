/*
 * Loads the selectable languages from a bundled JSON asset on the IO dispatcher. Gson deserializes
 * each entry of the asset's "language" array, and the entries that match the current language code
 * are flagged.
 */
package com.prirara.retouch.repositorys.language

import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.AssetsUtil
import com.sysalor.common.util.LanguageSPUtil
import com.google.gson.Gson
import com.prirara.retouch.App
import com.prirara.retouch.bean.language.LanguageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LanguageRepository {
    /**
     * Never null despite the nullable type: a missing asset or any parse error yields an empty
     * list.
     */
    suspend fun getLanguages(): List<LanguageBean>? = withContext(Dispatchers.IO) {
        val json = AssetsUtil.getAssetsFile(App.getApp(), "language/languageConfig.json")
        if (json != null) {
            try {
                val jsonObject = JSONObject(json)
                val jsonArray = jsonObject.getJSONArray("language")
                val list = ArrayList<LanguageBean>()
                // Gets the stored code, passing the device's language-country string as the second
                // argument.
                var languageCode = LanguageSPUtil.getLanguageCode(App.getApp(),
                        AppUtil.getLanguageCountryUnderline(App.getApp()))
                // Underscores become the entries' hyphens, so the device's "zh_CN" is "zh-CN".
                if (languageCode.contains("_")) {
                    languageCode = languageCode.replace("_", "-")
                }
                for (i in 0 until jsonArray.length()) {
                    val bean = Gson().fromJson(jsonArray[i].toString(), LanguageBean::class.java)
                    // The entry of the current code, or of its language alone ("en" for "en-US").
                    bean.select = bean.code == languageCode || bean.code == languageCode.substringBefore('-')
                    // More than one entry can be flagged: for "en-US", both an "en-US" entry and
                    // an "en" entry match.
                    list.add(bean)
                }
                return@withContext list
            } catch (e: Exception) {
                // Any entries parsed before the failure are discarded rather than returned.
                return@withContext emptyList<LanguageBean>()
            }
        }
        emptyList<LanguageBean>()
    }
}
