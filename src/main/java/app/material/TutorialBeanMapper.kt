/*
 * Turns one theme into a TutorialBean built from its first app entry and that app's first picture.
 * The prefix given at construction starts each item's id, and the theme description supplies the
 * title and the text.
 */
package app.material

import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.component.bean.TutorialBean
import com.sysalor.material.bean.ThemePkg
import com.sysalor.material.util.FileUtil
import io.reactivex.functions.Function

class TutorialBeanMapper(private val idPrefix: String) : Function<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean, TutorialBean> {
    @Throws(Exception::class)
    override fun apply(t: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean): TutorialBean? {
        return with(t) {
            val appListBean = appList[0]
            var title = ""
            var text = ""
            // A description "A#B" gives title A and text B. With no "#", the whole string becomes
            // the title and the text stays empty.
            val titleStrings: Array<String> = themeDescription.split("#").toTypedArray()
            if (titleStrings.isNotEmpty()) {
                title = titleStrings[0]
            }
            if (titleStrings.size >= 2) {
                title = titleStrings[0]
                text = titleStrings[1]
            }
            val addUrl = appListBean.picList[0].pic
            // For example, prefix "tut" and a picture URL whose name from FileUtil is "x" give the
            // id "tut_x", so the id changes with the picture file.
            val durationId = idPrefix + "_" + FileUtil.getFileName(addUrl)
            TutorialBean(title, text, durationId, addUrl,
                    "",
                    MaterialLoadSealed.FileMaterial(appListBean.picList[0].icon),
                    isClick = false,
                    isPrenium = false)
        }
    }
}
