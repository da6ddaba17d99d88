/*
 * Shows tutorial dialogs in two forms: an inspiration dialog keyed by a package type string, and a
 * video list dialog built from tutorial beans. Both pass their data as fragment arguments, which
 * the dialogs can read back after being recreated.
 */
package app.service.tutorial

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.TutorialBean
import com.sysalor.component.service.tutorial.TutorialService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.dialog.tutorial.LookingForInspirationDialog
import com.prirara.retouch.ui.dialog.tutorial.TutorialsDialog

@AutoService(TutorialService::class)
class TutorialServiceImpl : TutorialService {
    override fun showTutorial(fragmentManager: FragmentManager, packageTypeApi: String) {
        LookingForInspirationDialog().apply {
            arguments = Bundle().apply {
                putString("package_api_type", packageTypeApi)
                // Autoplay is off for this dialog and on for the list dialog below.
                putBoolean("auto_play_video", false)
            }
        }.show(fragmentManager)
    }

    override fun showTutorial(fragmentManager: FragmentManager, tutorials: ArrayList<TutorialBean>) {
        // Each bean is copied with its sixth constructor argument set to null. The dialog
        // therefore gets new objects, and the caller's list is not modified.
        val temp = ArrayList<TutorialBean>()
        for (item in tutorials) {
            val bean = TutorialBean(
                item.videoTitle, item.videoDesc, item.videoName, item.videoUrl, item.videoLocalPath, null, item.isDownloading, item.isClick
            )
            temp.add(bean)
        }
        TutorialsDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("tutorial_list", temp)
                putBoolean("auto_play_video", true)
            }
        }.show(fragmentManager)
    }
}
