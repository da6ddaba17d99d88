package com.sysalor.component.service.tutorial

import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.TutorialBean
import java.util.ArrayList

/** Shows the tutorial dialog: the tutorials of a function (by its package type) or the given ones. */
interface TutorialService {
    fun showTutorial(fragmentManager: FragmentManager, packageTypeApi: String)

    fun showTutorial(fragmentManager: FragmentManager, tutorials: ArrayList<TutorialBean>)
}
