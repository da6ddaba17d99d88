package app.ui.listener

import android.view.View
import com.prirara.retouch.ui.activity.SettingsLanguageActivity

/**
 * Click listener that navigates back from the activity.
 */
class SettingsBackClickListener(private val activity: SettingsLanguageActivity) :
  View.OnClickListener {

  override fun onClick(v: View?) {
    // Delegates to onBackPressed so the button acts like the system back key.
    activity.onBackPressed()
  }
}
