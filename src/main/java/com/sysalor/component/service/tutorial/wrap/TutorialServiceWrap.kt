/*
 * Routes both tutorial requests, by API package name or by a prepared tutorial list, to one
 * TutorialService that is loaded on first use and shared by both overloads; calls are dropped when
 * it is absent.
 */
package com.sysalor.component.service.tutorial.wrap

import androidx.fragment.app.FragmentManager

import com.sysalor.component.bean.TutorialBean
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.tutorial.TutorialService

import java.util.ArrayList

object TutorialServiceWrap {
    private val service by lazy {
        AutoServiceUtil.load(TutorialService::class.java)
    }

    /**
     * 显示教程页
     * @param packageTypeApi 请求接口的包名
     */
    fun showTutorial(fragmentManager: FragmentManager, packageTypeApi: String) {
        service?.showTutorial(fragmentManager, packageTypeApi)
    }

    /**
     * 显示教程页
     */
    fun showTutorial(fragmentManager: FragmentManager, tutorials: ArrayList<TutorialBean>) {
        service?.showTutorial(fragmentManager, tutorials)
    }
}
