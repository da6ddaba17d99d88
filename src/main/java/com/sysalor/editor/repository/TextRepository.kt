/*
 * Provides the text-editing tool entries and the emoticon categories through a single shared
 * TextRepository. getFunList turns the fixed funItems table into TextFunBean objects.
 * getEmotionsData wraps the reading of per-category JSON files from the assets in an RxJava
 * Single, choosing a Chinese or English folder by the app language. Neither method keeps results
 * between calls: each call builds new beans, and the emoticon files are read again on every
 * subscription.
 */
package com.sysalor.editor.repository

import android.content.Context
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.AssetsUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.bean.TextFunBean
import io.reactivex.Single

class TextRepository {
    /**
     * Each Triple holds a string resource for the name, a drawable for the icon and a funType
     * number, which getFunList copies into TextFunBean in that order. The list order is the order
     * in which the tools are handed out, and it is not the funType order: 10 comes before 9 and 13
     * before 11. Code that maps funType to a tool must therefore use the number, not the index.
     * The list is built once per instance, on first use.
     */
    private val funItems by lazy {
        listOf(
            Triple(
                R.string.e_text_edit,
                R.drawable.e_ic_text_edit,
                1
            ),
            Triple(
                R.string.e_text_color,
                R.drawable.e_ic_text_color,
                2
            ),
            Triple(
                R.string.e_text_stroke,
                R.drawable.e_ic_text_outline,
                3
            ),
            Triple(
                R.string.e_text_shadow,
                R.drawable.e_ic_text_shadow,
                4
            ),
            Triple(
                R.string.e_text_spacing,
                R.drawable.e_ic_text_spacing,
                5
            ),
            Triple(
                R.string.e_text_blend,
                R.drawable.e_ic_text_fusion,
                6
            ),
            Triple(
                R.string.e_text_convert,
                R.drawable.e_ic_text_convert,
                7
            ),
            Triple(
                R.string.e_text_underline,
                R.drawable.e_ic_text_underline,
                8
            ),
            Triple(
                R.string.edit_text_italic,
                R.drawable.e_ic_text_italic_2,
                10
            ),
            Triple(
                R.string.edit_text_bold,
                R.drawable.e_ic_text_bold_off,
                9
            ),
            Triple(
                R.string.a315,
                R.drawable.e_ic_text_vertical_2,
                13
            ),
            Triple(
                R.string.background_color,
                R.drawable.e_ic_text_background,
                11
            )
        )
    }

    companion object {
        private var instance: TextRepository? = null

        /**
         * Checks instance once outside and once inside the lock on the companion, so threads
         * racing on the first call still end up sharing the one TextRepository stored there.
         */
        @JvmStatic
        fun getInstance(): TextRepository {
            instance ?: synchronized(this) {
                instance ?: TextRepository().apply { instance = this }
            }
            return instance!!
        }
    }

    /**
     * Nothing is read when this method returns. The body of Single.create runs on each
     * subscription, on whatever thread the subscriber chooses, so subscribeOn decides where the
     * assets are read. An exception thrown inside the body reaches the subscriber as an error, as
     * RxJava's create does for throwables in its callback.
     */
    fun getEmotionsData(context: Context): Single<MutableList<EmoticonsDataBean>> {
        return Single.create { emitter ->
            val folderPath = if (AppUtil.languageIsCN(context)) {
                "emoticons/cn"
            } else {
                "emoticons/en"
            }

            // Each category pairs a title string resource with the content of one JSON file under
            // folderPath. When languageIsCN is false, the happy entry reads
            // emoticons/en/happy.json; otherwise it reads emoticons/cn/happy.json. The list order
            // sets the category order the subscriber receives.
            val list = mutableListOf(
                EmoticonsDataBean(
                    R.string.common,
                    AssetsUtil.getAssetsFile(context, "$folderPath/common.json")
                ),
                EmoticonsDataBean(
                    R.string.happy,
                    AssetsUtil.getAssetsFile(context, "$folderPath/happy.json")
                ),
                EmoticonsDataBean(
                    R.string.cute,
                    AssetsUtil.getAssetsFile(context, "$folderPath/cute.json")
                ),
                EmoticonsDataBean(
                    R.string.shock,
                    AssetsUtil.getAssetsFile(context, "$folderPath/shock.json")
                ),
                EmoticonsDataBean(
                    R.string.angry,
                    AssetsUtil.getAssetsFile(context, "$folderPath/angry.json")
                ),
                EmoticonsDataBean(
                    R.string.helpless,
                    AssetsUtil.getAssetsFile(context, "$folderPath/helpless.json")
                ),
                EmoticonsDataBean(
                    R.string.dizzy,
                    AssetsUtil.getAssetsFile(context, "$folderPath/dizzy.json")
                ),
                EmoticonsDataBean(
                    R.string.apology,
                    AssetsUtil.getAssetsFile(context, "$folderPath/apology.json")
                ),
                EmoticonsDataBean(
                    R.string.animal,
                    AssetsUtil.getAssetsFile(context, "$folderPath/animal.json")
                ),
                EmoticonsDataBean(
                    R.string.shy,
                    AssetsUtil.getAssetsFile(context, "$folderPath/shy.json")
                ),
                EmoticonsDataBean(
                    R.string.cry,
                    AssetsUtil.getAssetsFile(context, "$folderPath/cry.json")
                ),
                EmoticonsDataBean(
                    R.string.mua,
                    AssetsUtil.getAssetsFile(context, "$folderPath/mua.json")
                ),
                EmoticonsDataBean(
                    R.string.sleep,
                    AssetsUtil.getAssetsFile(context, "$folderPath/sleep.json")
                ),
                EmoticonsDataBean(
                    R.string.bye,
                    AssetsUtil.getAssetsFile(context, "$folderPath/bye.json")
                ),
                EmoticonsDataBean(
                    R.string.tsundere,
                    AssetsUtil.getAssetsFile(context, "$folderPath/tsundere.json")
                ),
                EmoticonsDataBean(
                    R.string.foodie,
                    AssetsUtil.getAssetsFile(context, "$folderPath/foodie.json")
                ),
                EmoticonsDataBean(
                    R.string.proud,
                    AssetsUtil.getAssetsFile(context, "$folderPath/proud.json")
                ),
                EmoticonsDataBean(
                    R.string.afraid,
                    AssetsUtil.getAssetsFile(context, "$folderPath/afraid.json")
                ),
                EmoticonsDataBean(
                    R.string.orz,
                    AssetsUtil.getAssetsFile(context, "$folderPath/orz.json")
                ),
                EmoticonsDataBean(
                    R.string.praise,
                    AssetsUtil.getAssetsFile(context, "$folderPath/praise.json")
                ),
                EmoticonsDataBean(
                    R.string.sorry,
                    AssetsUtil.getAssetsFile(context, "$folderPath/sorry.json")
                ),
                EmoticonsDataBean(
                    R.string.base,
                    AssetsUtil.getAssetsFile(context, "$folderPath/base.json")
                ),
                EmoticonsDataBean(
                    R.string.other,
                    AssetsUtil.getAssetsFile(context, "$folderPath/other.json")
                )
            )

            // The first emoticon of each category replaces its title. When there are no emoticons,
            // the title passed in is kept.
            list.forEach {
                it.title = it.emoticons.firstOrNull() ?: it.title
            }

            // Emits the whole list once, with all twenty-three categories, however many emoticons
            // each file yields.
            emitter.onSuccess(list)
        }
    }

    /**
     * Returns new beans on every call, so a caller can change names, icons or funTypes without
     * touching funItems.
     */
    fun getFunList(): MutableList<TextFunBean> {
        val funList: MutableList<TextFunBean> = ArrayList()
        funItems.forEach {
            val bean = TextFunBean()
            bean.name = it.first
            bean.icon = it.second
            bean.funType = it.third
            funList.add(bean)
        }
        return funList
    }
}
