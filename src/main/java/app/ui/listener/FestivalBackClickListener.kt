package app.ui.listener

import android.view.View
import com.prirara.retouch.ui.activity.FestivalWebActivity

/**
 * Click listener that navigates back from the activity.
 */
class FestivalBackClickListener(private val activity: FestivalWebActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    // Delegates to onBackPressed so the button acts like the system back key.
    activity.onBackPressed()
  }
}
