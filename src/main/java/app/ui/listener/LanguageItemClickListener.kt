/*
 * Handles a tap on a language row. It marks that row as the only selected one, saves the chosen
 * code and applies it to several contexts, rebuilds the shared request headers, then restarts
 * HomeActivity in a fresh task.
 */
package app.ui.listener

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.BaseContext
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.LanguageSPUtil
import com.sysalor.common.util.LanguageUtil
import com.sysalor.material.MaterialManager
import com.prirara.retouch.App
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.bean.language.LanguageBean
import com.prirara.retouch.ui.activity.SettingsLanguageActivity
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.touchretouch.remove.photoretouch.retouch.R
import app.config.AppConfig
import app.util.singleton.LazySingleton

/**
 * Click listener to set the selected language.
 */
class LanguageItemClickListener(private val activity: SettingsLanguageActivity) :
  OnItemClickListener {

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    // Returns early when ClickUtil reports a fast double click on this view id within the 600
    // window.
    if (ClickUtil.isFastDoubleClick(view.id, 600)) {
      return
    }
    val bean = adapter.getItem(position) as LanguageBean
    // Exactly one row stays selected: the tapped row is set and every other selected row is
    // cleared. This step is skipped when languageAdapter is null.
    activity.languageAdapter?.apply {
      data[position].select = true
      (0 until data.size).forEach {
        if (it != position && data[it].select) {
          data[it].select = false
        }
      }
      notifyDataSetChanged()
    }
    val code = bean.code
    // Set language.
    LazySingleton.onLanguageChanged()
    LanguageSPUtil.setLanguageCode(App.appContext(), code)
    LanguageUtil.changeAppLanguage(App.appContext(), code)
    LanguageUtil.changeAppLanguage(BaseContext.instance.context, code)
    LanguageUtil.changeAppLanguage(MaterialManager.instance.context, code)
    // Set headers
    val headers = RetouchApi.getCommonParams()
    AppConfig.extraHeaders = headers
    BaseContext.instance.defaultParamsMap = headers
    // Open home activity after language update.
    val intent = Intent(activity, HomeActivity::class.java)
    // NEW_TASK combined with CLEAR_TASK clears the existing task, so every screen is recreated
    // under the new language.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    activity.startActivity(intent)
    activity.overridePendingTransition(
      R.anim.activity_forward_enter_horizontal,
      R.anim.activity_forward_exit_horizontal
    )
  }
}
